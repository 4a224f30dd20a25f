/*
 * Wraps an entry comparator and, only when it returns 0, orders the entries by key ascending.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class FilterKeyThenBy2<T>(private val thisThenBy: Comparator<Map.Entry<*, IntArray>>) : Comparator<Map.Entry<*, IntArray>> {
    override fun compare(a: Map.Entry<*, IntArray>, b: Map.Entry<*, IntArray>): Int {
        val previousCompare = thisThenBy.compare(a, b)
        // Null keys sort first; all other keys must be Comparable to each other.
        return if (previousCompare != 0) previousCompare else compareValues(a.key as Comparable<*>?, b.key as Comparable<*>?)
    }
}
