/*
 * Orders (row, value) pairs in ascending order of Repo.fmtBatch of the row's batch, read as an
 * Int. The second element is ignored, and non-numbers count as 0.
 */
package kr.normevia.b2b

class SplitAscendingComparator : Comparator<Pair<FloorRepo.Row, *>> {
        override fun compare(a: Pair<FloorRepo.Row, *>, b: Pair<FloorRepo.Row, *>): Int =
            compareValues(
                Repo.fmtBatch((a.first).batch).toIntOrNull() ?: 0,
                Repo.fmtBatch((b.first).batch).toIntOrNull() ?: 0,
            )
    }
