/*
 * Key selector that returns a row's batchNum as a non-null Comparable.
 */
package kr.normevia.b2b

internal object RepoItemRowBatchNumKey : (Row) -> Comparable<*> {
    override fun invoke(it: Row): Comparable<*> = it.batchNum
}
