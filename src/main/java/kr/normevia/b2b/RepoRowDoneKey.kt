package kr.normevia.b2b

/**
 * Sort-key selector that returns a row's done value, in the shape compareBy expects.
 */
internal object RepoRowDoneKey : (Row) -> Comparable<*> {
            override fun invoke(it: Row) = it.done
        }
