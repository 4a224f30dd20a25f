/*
 * Sorts maps by the integer form of their "batch" entry after Repo.fmtBatch formatting.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityRenderDmgComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        // A missing "batch" key is formatted as an empty string, and a result that doesn't parse
        // as an integer compares as 0.
        val av = Repo.fmtBatch((a as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
        val bv = Repo.fmtBatch((b as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
        return compareValues(av, bv)
    }
}
