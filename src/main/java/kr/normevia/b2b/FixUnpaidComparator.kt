/*
 * Breaks ties left by the base comparator. When base returns 0, Fix items are ordered by 미납 with
 * the largest first.
 */
package kr.normevia.b2b

class FixUnpaidComparator(private val base: Comparator<Any>) : Comparator<Any> {
        override fun compare(a: Any, b: Any): Int {
            var r = base.compare(a, b)
            if (r == 0) {
                a as MemberActivity.Fix; b as MemberActivity.Fix
                r = compareValues(b.미납, a.미납)
            }
            return r
        }
    }
