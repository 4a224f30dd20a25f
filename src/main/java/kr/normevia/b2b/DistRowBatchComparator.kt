/*
 * Orders rows by the formatted batch parsed as an Int, ascending, with unparseable batches counted
 * as 0.
 */
package kr.normevia.b2b

class DistRowBatchComparator : Comparator<FloorRepo.Row> {
    override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int {
        val xa = Repo.fmtBatch(a.batch).toIntOrNull() ?: 0
        val xb = Repo.fmtBatch(b.batch).toIntOrNull() ?: 0
        return compareValues(xa, xb)
    }
}
