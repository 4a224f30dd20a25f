/*
 * Wraps another comparator of Recent entries and breaks its ties by how many days each entry has,
 * with more days first.
 */
package kr.normevia.b2b

class PersonnelActivityDoneRecentThenByDescendingComparator(
    private val comparator: kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
) : kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
{
    override fun compare(a: kr.normevia.b2b.PersonnelActivity.Recent, b: kr.normevia.b2b.PersonnelActivity.Recent): Int {
        val previousCompare = comparator.compare(a, b)
        // b's size is compared before a's, so the order is reversed: a with 5 days against b with
        // 2 gives a negative result, and a sorts first.
        return if (previousCompare != 0) previousCompare else kotlin.comparisons.compareValues(b.days.size, a.days.size)
    }
}
