/*
 * Ranks entries by key: "DC 여주" comes first and "DC 평택" second. Every other key ranks third, so
 * any two such keys compare equal.
 */
package kr.normevia.b2b

class DcRankComparator : Comparator<MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>> {
    override fun compare(
        a: MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>,
        b: MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>
    ) = compareValues(
            when (a.key) {
                "DC 여주" -> 0
                "DC 평택" -> 1
                else -> 2
            },
            when (b.key) {
                "DC 여주" -> 0
                "DC 평택" -> 1
                else -> 2
            }
        )
}
