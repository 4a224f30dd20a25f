/*
 * Compares items by a selector's key. Keys are cast to Comparable<Any> for compareValues, and a
 * null key sorts before any non-null key.
 */
package kr.normevia.b2b

class ItemSelectorCompareBySecond(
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
