/*
 * Orders items by title in ascending natural order.
 */
package kr.normevia.b2b

class ItemTitleComparator : Comparator<ListActivity.Item> {
    override fun compare(a: ListActivity.Item, b: ListActivity.Item): Int =
        compareValues(a.title, b.title)
}
