/*
 * Orders FloorRepo rows ascending by their formatted batch read as an integer; a batch that
 * doesn't parse counts as 0.
 */
package kr.normevia.b2b

internal class DamageActivityDrawListComparator<T>() : java.util.Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return kotlin.comparisons.compareValues(
            kr.normevia.b2b.Repo.fmtBatch((a as kr.normevia.b2b.FloorRepo.Row).batch).toIntOrNull() ?: 0,
            kr.normevia.b2b.Repo.fmtBatch((b as kr.normevia.b2b.FloorRepo.Row).batch).toIntOrNull() ?: 0
        )
    }
}
