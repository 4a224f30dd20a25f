package kr.normevia.b2b

/**
 * Sort-key selector that returns a row's name, in the shape compareBy expects.
 */
internal object RepoRowNameKey : (Row) -> Comparable<*> {
                override fun invoke(it: Row) = it.name
            }
