/*
 * Drops the badge's last character and parses the rest as an Int, defaulting to 0.
 */
package kr.normevia.b2b

val ItemBadgeCountKey: (ListActivity.Item) -> Comparable<*> = {
    it.badge.dropLast(1).toIntOrNull() ?: 0
}
