/*
 * Orders String-keyed maps ascending by their formatted batch read as an integer; a missing or
 * unparsable batch counts as 0.
 */
package kr.normevia.b2b

internal class DamageActivityTextComparator<T>() : java.util.Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return kotlin.comparisons.compareValues(
            Repo.fmtBatch((a as kotlin.collections.Map<String, Any?>)["batch"]?.toString().orEmpty()).toIntOrNull() ?: 0,
            Repo.fmtBatch((b as kotlin.collections.Map<String, Any?>)["batch"]?.toString().orEmpty()).toIntOrNull() ?: 0
        )
    }
}
