/*
 * Sorts FloorRepo.Row items by batch in ascending order after passing it through Repo.fmtBatch.
 * Any result that is not a number counts as 0.
 */
package kr.normevia.b2b

class ProdBatchComparator : Comparator<Any> {    // 배치 번호 오름차순
        override fun compare(a: Any, b: Any): Int {
            a as FloorRepo.Row; b as FloorRepo.Row
            return compareValues(Repo.fmtBatch(a.batch).toIntOrNull() ?: 0,
                                 Repo.fmtBatch(b.batch).toIntOrNull() ?: 0)
        }
    }
