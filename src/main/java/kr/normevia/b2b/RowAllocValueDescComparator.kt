/*
 * Sorts map entries by their Int value, largest first, by comparing b to a.
 */
package kr.normevia.b2b

class RowAllocValueDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Map.Entry<*, *>).value as Int, (a as Map.Entry<*, *>).value as Int)
}
