/*
 * Defers to the previous comparator first and falls back to ascending title order when that
 * comparator reports equality.
 */
package kr.normevia.b2b

class ItemTitleThenThirdComparator(
    private val previous: Comparator<ListActivity.Item>
) : Comparator<ListActivity.Item> {
    override fun compare(a: ListActivity.Item, b: ListActivity.Item): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        return compareValues(a.title, b.title)
    }
}
