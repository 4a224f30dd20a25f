/*
 * Orders map entries by their Int value, largest first; the key plays no part.
 */
package kr.normevia.b2b

class CompaniesDescendingComparator : Comparator<Map.Entry<*, Int>> {
            override fun compare(a: Map.Entry<*, Int>, b: Map.Entry<*, Int>): Int =
                compareValues(b.value, a.value)
        }
