/*
 * Keeps the previous comparator's result and, only on a tie, orders items by name in ascending
 * String order.
 */
package kr.normevia.b2b

class CItemNameThenComparator(
    private val previous: Comparator<ListActivity.CItem>
) : Comparator<ListActivity.CItem> {
    override fun compare(a: ListActivity.CItem, b: ListActivity.CItem): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        return compareValues(a.name, b.name)
    }
}
