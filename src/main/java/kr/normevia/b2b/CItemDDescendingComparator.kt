package kr.normevia.b2b

/**
 * Larger d sorts first because the parameter names are swapped.
 */
class CItemDDescendingComparator : Comparator<ListActivity.CItem> {
    // Descending: 큰 값(d)이 리스트의 앞쪽으로 오도록
    override fun compare(b: ListActivity.CItem, a: ListActivity.CItem): Int =
        compareValues(a.d, b.d) // 역순 유지
}
