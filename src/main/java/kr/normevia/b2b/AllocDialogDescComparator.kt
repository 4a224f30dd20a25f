/*
 * Sorts string-to-int map entries by value in descending order, so larger values come first and
 * equal values compare as 0.
 */
package kr.normevia.b2b

class AllocDialogDescComparator : Comparator<Map.Entry<String, Int>> {
        override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int {
            return compareValues(b.value, a.value)
        }
    }
