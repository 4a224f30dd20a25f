/*
 * Sorts FloorRepo.Brk items by orderCount, highest first, and both arguments must be Brk.
 */
package kr.normevia.b2b

class DestOrderCountComparator : Comparator<Any> {    // orderCount 내림차순
        override fun compare(a: Any, b: Any): Int {
            a as FloorRepo.Brk; b as FloorRepo.Brk
            return compareValues(b.orderCount, a.orderCount)
        }
    }
