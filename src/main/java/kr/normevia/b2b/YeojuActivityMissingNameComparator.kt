/*
 * Sorts map entries by the "name" in each entry's map value, as text. An absent name counts as an
 * empty string and sorts first.
 */
package kr.normevia.b2b

import java.util.Comparator

class YeojuActivityMissingNameComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        val av = (a as Map.Entry<*, *>).value as Map<*, *>
        val bv = (b as Map.Entry<*, *>).value as Map<*, *>
        return compareValues((av["name"]?.toString() ?: ""), (bv["name"]?.toString() ?: ""))
    }
}
