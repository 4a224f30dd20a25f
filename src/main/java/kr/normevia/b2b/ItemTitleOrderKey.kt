/*
 * Selector that returns the item's title as its ordering key.
 */
package kr.normevia.b2b

val ItemTitleOrderKey: (ListActivity.Item) -> Comparable<*> = { it.title }
