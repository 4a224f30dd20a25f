/*
 * Sorts rows by Repo.fmtBatch(batch) read as an Int, highest first; non-numeric values count as 0.
 */
package kr.normevia.b2b

class SplitDescendingComparator : Comparator<FloorRepo.Row> {
        override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int =
            compareValues(
                Repo.fmtBatch((b.batch)).toIntOrNull() ?: 0,
                Repo.fmtBatch((a.batch)).toIntOrNull() ?: 0,
            )
    }
