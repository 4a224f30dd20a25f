/*
 * Breaks ties left by the base comparator. When base returns 0, the string keys are ordered by
 * index 1 of their agg array, largest first, and every such key must exist in agg.
 */
package kr.normevia.b2b

// 앞 기준이 같으면 agg 값의 [1] 내림차순
class RenderAggThenComparator(
    private val base: Comparator<Any>,
    private val agg: LinkedHashMap<String, IntArray>
) : Comparator<Any> {
        override fun compare(a: Any, b: Any): Int {
            var r = base.compare(a, b)
            if (r == 0) r = compareValues(agg[b as String]!![1], agg[a as String]!![1])
            return r
        }
    }
