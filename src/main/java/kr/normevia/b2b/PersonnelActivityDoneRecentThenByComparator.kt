/*
 * Wraps another comparator of Recent entries and breaks its ties by name in natural ascending
 * order, so entries it ranks equal come out alphabetically.
 */
package kr.normevia.b2b

class PersonnelActivityDoneRecentThenByComparator(
    private val comparator: kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
) : kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
{
    override fun compare(a: kr.normevia.b2b.PersonnelActivity.Recent, b: kr.normevia.b2b.PersonnelActivity.Recent): Int {
        val previousCompare = comparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else kotlin.comparisons.compareValues(a.name, b.name)
    }
}
