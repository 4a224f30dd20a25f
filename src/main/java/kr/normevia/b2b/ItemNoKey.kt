/*
 * Sort key is the item's formatted key parsed as an Int, else 99999.
 */
package kr.normevia.b2b

val ItemNoKey: (ListActivity.Item) -> Int = {
    Repo.fmtBatch(it.key).toIntOrNull() ?: 99999
}
