/*
 * Sorts Brk items by orderCount, largest first, by swapping the compareValues arguments.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class OrderCountDesc<T> : Comparator<FloorRepo.Brk> {
    override fun compare(a: FloorRepo.Brk, b: FloorRepo.Brk): Int {
        return compareValues(b.orderCount, a.orderCount)
    }
}
