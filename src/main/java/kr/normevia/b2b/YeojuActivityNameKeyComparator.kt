/*
 * Sorts map entries by their keys in String order. A key that isn't a non-null String makes the
 * cast throw.
 */
package kr.normevia.b2b

import java.util.Comparator

class YeojuActivityNameKeyComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        return compareValues(
            (a as Map.Entry<*, *>).key as String,
            (b as Map.Entry<*, *>).key as String
        )
    }
}
