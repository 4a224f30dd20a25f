package kr.normevia.b2b

/**
 * Swapped parameter names make larger s come first.
 */
class CItemSDescendingComparator : Comparator<ListActivity.CItem> {
    override fun compare(b: ListActivity.CItem, a: ListActivity.CItem): Int =
        compareValues(a.s, b.s) // descending: s 큰 값이 앞으로
}
