/*
 * Orders row keys by the formatted batch of the FloorRepo row each key names; a missing row or an
 * unparsable batch counts as 0.
 */
package kr.normevia.b2b

internal class DamageActivityOpenFormComparator<T>() : java.util.Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return kotlin.comparisons.compareValues(
            kr.normevia.b2b.Repo.fmtBatch(kr.normevia.b2b.FloorRepo.rows[a as String]?.batch.orEmpty()).toIntOrNull() ?: 0,
            kr.normevia.b2b.Repo.fmtBatch(kr.normevia.b2b.FloorRepo.rows[b as String]?.batch.orEmpty()).toIntOrNull() ?: 0
        )
    }
}
