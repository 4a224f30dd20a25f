/*
 * Runs thenBy first; only when it returns 0 are the two DestSum member names compared, in
 * ascending order.
 */
package kr.normevia.b2b

class DestSumThenByComparator<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = thenBy.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues((a as FloorRepo.DestSum).member.name, (b as FloorRepo.DestSum).member.name)
    }
}
