/*
 * Orders pairs in ascending order of their first string read as an integer, so "2" comes before
 * "10"; a non-numeric string counts as 0.
 */
package kr.normevia.b2b

class LinesOfAscendingComparator : Comparator<Pair<String, *>> {
                override fun compare(a: Pair<String, *>, b: Pair<String, *>): Int =
                    compareValues(a.first.toIntOrNull() ?: 0, b.first.toIntOrNull() ?: 0)
            }
