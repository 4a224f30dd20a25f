/*
 * Sorts FloorRepo.Row items by batch, passed through Repo.fmtBatch and compared as integers.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityReportComparator<T> : Comparator<T>
{
    override fun compare(a: T, b: T): Int
    {
        // A batch that doesn't format to an integer counts as 0.
        val av = Repo.fmtBatch((a as FloorRepo.Row).batch).toIntOrNull() ?: 0
        val bv = Repo.fmtBatch((b as FloorRepo.Row).batch).toIntOrNull() ?: 0
        return compareValues(av, bv)
    }
}
