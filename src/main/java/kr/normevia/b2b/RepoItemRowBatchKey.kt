/*
 * Key selector that returns a row's batch, which may be null.
 */
package kr.normevia.b2b

internal object RepoItemRowBatchKey : (Row) -> Comparable<*>? {
    override fun invoke(it: Row): Comparable<*>? = it.batch
}
