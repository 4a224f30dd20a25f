/*
 * Keeps the previous comparator's result and, only on a tie, orders items by d, largest first.
 */
package kr.normevia.b2b

class CItemDThenDescendingComparator(
    private val previous: Comparator<ListActivity.CItem>
) : Comparator<ListActivity.CItem> {
    override fun compare(b: ListActivity.CItem, a: ListActivity.CItem): Int {
        val prev = previous.compare(b, a)
        if (prev != 0) return prev
        return compareValues(a.d, b.d)    // 2차 역순
    }
}
