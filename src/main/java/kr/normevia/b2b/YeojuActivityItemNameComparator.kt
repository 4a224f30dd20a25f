/*
 * Sorts map entries by the "name" inside each entry's map, as text. A missing name becomes an
 * empty string, so it sorts first.
 */
package kr.normevia.b2b

import java.util.Comparator

class YeojuActivityItemNameComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        val av = (a as Map.Entry<*, *>).value as Map<*, *>
        val bv = (b as Map.Entry<*, *>).value as Map<*, *>
        return compareValues((av["name"]?.toString() ?: ""), (bv["name"]?.toString() ?: ""))
    }
}
