/*
 * Calls the previous comparator with the same argument order. Only on a tie does it order group
 * entries by their value's d, largest first.
 */
package kr.normevia.b2b

class GroupDThenDescendingComparator(
    private val previous: Comparator<Map.Entry<String, ListActivity.CGroup>>
) : Comparator<Map.Entry<String, ListActivity.CGroup>> {
    override fun compare(b: Map.Entry<String, ListActivity.CGroup>, a: Map.Entry<String, ListActivity.CGroup>): Int {
        val prev = previous.compare(b, a)
        if (prev != 0) return prev
        return compareValues(a.value.d, b.value.d) // 2차 역순 (d)
    }
}
