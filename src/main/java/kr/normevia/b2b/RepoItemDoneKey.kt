/*
 * Sort-key selector that returns an item's done value, in the shape compareBy expects.
 */
package kr.normevia.b2b

internal object RepoItemDoneKey : (Item) -> Comparable<*> {
        override fun invoke(it: Item) = it.done
    }
