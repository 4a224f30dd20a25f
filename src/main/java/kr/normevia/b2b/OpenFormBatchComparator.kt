/*
 * Sorts rows in ascending order of Repo.fmtBatch(batch) read as an Int. For example, batches
 * giving 3 and 12 sort as 3, 12, and text that is not a number sorts as 0.
 */
package kr.normevia.b2b

class OpenFormBatchComparator : Comparator<FloorRepo.Row> {
                override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int =
                    compareValues(
                        Repo.fmtBatch((a).batch).toIntOrNull() ?: 0,
                        Repo.fmtBatch((b).batch).toIntOrNull() ?: 0,
                    )
            }
