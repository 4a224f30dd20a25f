package kr.normevia.b2b

/**
 * Swapped parameters: previous is still called in caller order, ties use descending n.
 */
class ItemNThenDescendingComparator(
    private val previous: Comparator<ListActivity.Item>
) : Comparator<ListActivity.Item> {
    // 단일 정렬과 동일하게 Descending(큰 n이 앞)으로 후속 정렬
    override fun compare(b: ListActivity.Item, a: ListActivity.Item): Int {
        // Passing (b, a) restores the caller's original argument order.
        val prev = previous.compare(b, a)
        if (prev != 0) return prev
        return compareValues(a.n, b.n) // 역순 비교
    }
}
