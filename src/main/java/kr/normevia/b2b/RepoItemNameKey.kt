/*
 * Sort-key selector that returns an item's name, in the shape compareBy expects.
 */
package kr.normevia.b2b

internal object RepoItemNameKey : (Item) -> Comparable<*> {
        override fun invoke(it: Item) = it.name
    }
