/*
 * Compares items by a selector's key. Keys are cast to Comparable<Any> so compareValues accepts
 * them, and null keys sort first.
 */
package kr.normevia.b2b

class ItemSelectorCompareByFirst(
    private val selector: (ListActivity.Item) -> Comparable<*>?
) : Comparator<ListActivity.Item> {
    override fun compare(a: ListActivity.Item, b: ListActivity.Item): Int {
        @Suppress("UNCHECKED_CAST")
        val ka = selector(a) as Comparable<Any>?
        @Suppress("UNCHECKED_CAST")
        val kb = selector(b) as Comparable<Any>?
        return compareValues(ka, kb)
    }
}
