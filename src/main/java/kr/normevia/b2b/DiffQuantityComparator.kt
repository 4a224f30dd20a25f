package kr.normevia.b2b

// 미매핑 줄을 차이 수량 큰 순으로 세운다.
class DiffQuantityComparator : Comparator<UnmapPopup.UnmapRow> {
    /**
     * b is compared before a, so larger differences sort first; equal differences return zero.
     */
    override fun compare(a: UnmapPopup.UnmapRow, b: UnmapPopup.UnmapRow): Int = compareValues(b.차이수량, a.차이수량)
}
