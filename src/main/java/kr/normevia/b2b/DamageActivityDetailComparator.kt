/*
 * Orders map entries by the batch field of each entry's map value, after Repo.fmtBatch formats it.
 */
package kr.normevia.b2b

/** batch 오름차순 */
internal class DamageActivityDetailComparator<T>(

) : Comparator<T?> {
    override fun compare(
        a: T?,
        b: T?
    ): Int {
        // A batch that doesn't parse as an integer counts as 0.
        return compareValues(
            Repo.fmtBatch(((a as Map.Entry<*, *>).value as Map<*, *>)["batch"].toString()).toIntOrNull() ?: 0,
            Repo.fmtBatch(((b as Map.Entry<*, *>).value as Map<*, *>)["batch"].toString()).toIntOrNull() ?: 0
        )
    }
}
