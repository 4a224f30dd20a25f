/*
 * Sorts by remaining ship minus map, largest first. Negative values count as zero.
 */
package kr.normevia.b2b

object RemainingComparator : Comparator<Repo.ShipRow> {
    override fun compare(a: Repo.ShipRow, b: Repo.ShipRow): Int {
        val ra = maxOf(0, a.ship - a.map)
        val rb = maxOf(0, b.ship - b.map)
        return rb.compareTo(ra)
    }
}
