/*
 * Sorts map entries by the "at" value inside each entry's map, compared as a Long.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityRenderWorkComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        // The as? cast gives null for a non-Number such as the String "5", and that null becomes
        // 0L below.
        val av = ((a as Map.Entry<*, *>).value as Map<*, *>).get("at") as? Number
        val bv = ((b as Map.Entry<*, *>).value as Map<*, *>).get("at") as? Number
        return compareValues(av?.toLong() ?: 0L, bv?.toLong() ?: 0L)
    }
}
