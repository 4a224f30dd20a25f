/*
 * Breaks ties left by the base comparator. When base returns 0, FloorRepo.Brk items are ordered by
 * orderCount with the highest first.
 */
package kr.normevia.b2b

class ProdOrderCountComparator(private val base: Comparator<Any>) : Comparator<Any> {    // 앞 기준이 같으면 orderCount 내림차순
        override fun compare(a: Any, b: Any): Int {
            var r = base.compare(a, b)
            // The casts run only on ties, so any pair that base separates is never cast.
            if (r == 0) { a as FloorRepo.Brk; b as FloorRepo.Brk
                          r = compareValues(b.orderCount, a.orderCount) }
            return r
        }
    }
