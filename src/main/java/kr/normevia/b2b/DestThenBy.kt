/*
 * Extends a given Brk comparator: when it returns 0, the tie is broken by comparing dest
 * ascending, with nulls first.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class DestThenBy(private val thisThenBy: Comparator<FloorRepo.Brk>) : Comparator<FloorRepo.Brk> {
    override fun compare(a: FloorRepo.Brk, b: FloorRepo.Brk): Int {
        val previousCompare = thisThenBy.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues(a.dest, b.dest)
    }
}
