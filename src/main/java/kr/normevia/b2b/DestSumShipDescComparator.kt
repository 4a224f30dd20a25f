/*
 * Orders DestSum items by ship, largest first, by comparing b before a.
 */
package kr.normevia.b2b

class DestSumShipDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as FloorRepo.DestSum).ship, (a as FloorRepo.DestSum).ship)
}
