/*
 * Breaks ties left by the base comparator. When base returns 0, Fix items are ordered by numeric
 * batch in ascending order, and any non-numeric batch is treated as 9999.
 */
package kr.normevia.b2b

class FixBatchComparator(private val base: Comparator<Any>) : Comparator<Any> {
        override fun compare(a: Any, b: Any): Int {
            var r = base.compare(a, b)
            if (r == 0) {
                a as MemberActivity.Fix; b as MemberActivity.Fix
                r = compareValues(a.batch.toIntOrNull() ?: 9999, b.batch.toIntOrNull() ?: 9999)
            }
            return r
        }
    }
