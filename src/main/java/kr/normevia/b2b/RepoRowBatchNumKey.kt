package kr.normevia.b2b

/**
 * Sort-key selector that returns a row's batchNum, in the shape compareBy expects.
 */
internal object RepoRowBatchNumKey : (Row) -> Comparable<*> {
                override fun invoke(it: Row) = it.batchNum
            }
