package kr.normevia.b2b

/** 행을 차수(정수) 오름차순으로 — 차수가 숫자가 아니면 맨 뒤 */
internal class UnmapPopupByBatch : Comparator<Row> {
  override fun compare(a: Row, b: Row): Int {
    // Batches are compared after Repo.fmtBatch formatting. Any result that does not parse as an
    // integer sorts last, using 99999.
    fun key(r: Row) = Repo.fmtBatch(r.batch).toIntOrNull() ?: 99999
    return compareValues(key(a), key(b))
  }
}
