package kr.normevia.b2b

import kotlin.comparisons.compareValues

// Orders rows by numeric number; non-numeric numbers sort last
internal class YeojuInspMissingComparator : Comparator<YeojuInspActivity.BRow> {
    /**
     * "7" sorts before "12" by number, not by text, and equal numbers compare as 0.
     */
    override fun compare(a: YeojuInspActivity.BRow, b: YeojuInspActivity.BRow): Int = compareValues(a.no.toIntOrNull() ?: Int.MAX_VALUE, b.no.toIntOrNull() ?: Int.MAX_VALUE)
}
