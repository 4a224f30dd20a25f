/*
 * Sorts map entries by Int value, largest first; every value must be an Int.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class DescValueComparator<T> : Comparator<Map.Entry<*, *>> {
    override fun compare(a: Map.Entry<*, *>, b: Map.Entry<*, *>): Int {
        return compareValues(b.value as Int, a.value as Int)
    }
}
