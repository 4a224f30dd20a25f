/*
 * Sorts Row items by comparing their name values with compareValues.
 */
package kr.normevia.b2b

import java.util.Comparator

class YeojuActivityRowNameComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        return compareValues((a as Row).name, (b as Row).name)
    }
}
