/*
 * Selector that exposes the item's sub field as a Comparable sort key.
 */
package kr.normevia.b2b

val ItemSubKey: (ListActivity.Item) -> Comparable<*> = { q -> q.sub }
