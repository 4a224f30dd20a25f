/*
 * Sorts rows in ascending order of Repo.fmtBatch(batch) read as an Int, and any result that is not
 * a number counts as 0.
 */
package kr.normevia.b2b

class DrawListAscendingComparator : Comparator<FloorRepo.Row> {
            override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int =
                compareValues(
                    Repo.fmtBatch((a).batch).toIntOrNull() ?: 0,
                    Repo.fmtBatch((b).batch).toIntOrNull() ?: 0,
                )
        }
