/*
 * Keeps the order of the wrapped comparator. Only on its ties does it order by the integer value
 * of Repo.fmtBatch ascending, with non-numeric batches last.
 */
package kr.normevia.b2b

class BatchTieComparator(private val previous: Comparator<Repo.ShipRow>) : Comparator<Repo.ShipRow> {
    override fun compare(a: Repo.ShipRow, b: Repo.ShipRow): Int {
        val c = previous.compare(a, b)
        if (c != 0) return c
        val x = Repo.fmtBatch(a.batch).toIntOrNull() ?: Int.MAX_VALUE
        val y = Repo.fmtBatch(b.batch).toIntOrNull() ?: Int.MAX_VALUE
        return x.compareTo(y)
    }
}
