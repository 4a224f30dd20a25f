package kr.normevia.b2b

// 앞 기준이 같으면 배송 수량 큰 순으로 세운다.
class ShippingThenComparator(private val previous: Comparator<UnmapPopup.UnmapRow>) : Comparator<UnmapPopup.UnmapRow> {
    override fun compare(a: UnmapPopup.UnmapRow, b: UnmapPopup.UnmapRow): Int {
        val previousCompare = previous.compare(a, b)
        // A nonzero result from the earlier comparator decides the order, and shipping only breaks
        // ties.
        if (previousCompare != 0) return previousCompare
        return compareValues(b.shipping, a.shipping)
    }
}
