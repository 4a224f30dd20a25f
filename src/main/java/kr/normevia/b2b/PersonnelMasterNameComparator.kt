/*
 * Comparator over master-people map entries that defers to a wrapped comparator and, when that
 * ties, orders by the trimmed "name" field.
 */
package kr.normevia.b2b

class PersonnelMasterNameComparator(
    private val comparator: kotlin.Comparator<kotlin.collections.MutableMap.MutableEntry<String, kotlin.collections.MutableMap<String, Any?>>>
) : kotlin.Comparator<kotlin.collections.MutableMap.MutableEntry<String, kotlin.collections.MutableMap<String, Any?>>>
{
    override fun compare(a: kotlin.collections.MutableMap.MutableEntry<String, kotlin.collections.MutableMap<String, Any?>>, b: kotlin.collections.MutableMap.MutableEntry<String, kotlin.collections.MutableMap<String, Any?>>): Int {
        var previousCompare = comparator.compare(a, b); if (previousCompare == 0) {
            // A missing name counts as an empty string, so unnamed entries sort before named ones.
            // For example, null against "Kim" compares "" with "Kim", which gives a negative
            // result.
            val s = a.value["name"]?.toString()?.trim()
            val comparable = s ?: ""
            val s1 = b.value["name"]?.toString()?.trim()
            previousCompare = kotlin.comparisons.compareValues(comparable, s1 ?: "")
        }
        return previousCompare
    }
}
