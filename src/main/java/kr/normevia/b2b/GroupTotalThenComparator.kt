/*
 * Keeps the previous comparator's result and, only on a tie, puts the entry whose MP totals sum
 * larger first.
 */
package kr.normevia.b2b

class GroupTotalThenComparator(
    private val previous: Comparator<MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>>
) : Comparator<MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>> {
    override fun compare(
        a: MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>,
        b: MutableMap.MutableEntry<String, MutableList<ListActivity.MP>>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        // Sums are recomputed on every comparison, and an empty list sums to 0. For example,
        // totals 3 and 4 give 7, which sorts ahead of 5.
        val ta = a.value.sumOf { it.total }
        val tb = b.value.sumOf { it.total }
        return compareValues(tb, ta) // 큰 합계가 앞
    }
}
