/*
 * Builds display text from the item's name, formatted batch and d.
 */
package kr.normevia.b2b

val CItemLabel: (ListActivity.CItem) -> CharSequence = { "${it.name} ${Repo.fmtBatch(it.batch)}번 차이 ${it.d}" }
