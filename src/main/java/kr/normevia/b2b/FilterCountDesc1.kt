/*
 * Sorts entries by the first IntArray element, highest first; arrays must be non-empty.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class FilterCountDesc1<T> : Comparator<Map.Entry<*, IntArray>> {
    override fun compare(a: Map.Entry<*, IntArray>, b: Map.Entry<*, IntArray>): Int {
        return compareValues(b.value[0], a.value[0])
    }
}
