/*
 * Sorts keys by index 1 of the IntArray in their agg triple, largest first. Every key compared
 * must exist in agg.
 */
package kr.normevia.b2b

// agg 값(third)의 [1] 내림차순
class RenderAggComparator(private val agg: LinkedHashMap<String, Triple<*, *, IntArray>>) : Comparator<Any> {
        override fun compare(a: Any, b: Any): Int {
            return compareValues(agg[b as String]!!.third[1], agg[a as String]!!.third[1])
        }
    }
