/*
 * Sorts pairs by their Int second value, ascending, ignoring first.
 */
package kr.normevia.b2b

import kotlin.comparisons.compareValues

class PairSecondComparator<T> : Comparator<Pair<T, Int>> {
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>) = compareValues(a.second, b.second)
}
