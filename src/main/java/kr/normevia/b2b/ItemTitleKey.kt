/*
 * Selector that exposes the item's title as a Comparable sort key.
 */
package kr.normevia.b2b

val ItemTitleKey: (ListActivity.Item) -> Comparable<*> = { it.title }
