package kr.normevia.b2b

/** allocateMissing 정렬자 — batchNum 내림차순. */
internal object BatchNumDescComparator : Comparator<Row> {
    /**
     * Arguments are swapped, so higher batch numbers come first.
     */
    override fun compare(a: Row, b: Row): Int = b.batchNum.compareTo(a.batchNum)
}
