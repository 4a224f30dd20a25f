/*
 * Orders Member items alphabetically by name using compareValues.
 */
package kr.normevia.b2b

class DestsOfNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as FloorRepo.Member).name, (b as FloorRepo.Member).name)
}
