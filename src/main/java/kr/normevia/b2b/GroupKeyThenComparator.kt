package kr.normevia.b2b

/**
 * Ties from the previous comparator are broken by ascending batch number.
 */
class GroupKeyThenComparator(
    private val previous: Comparator<Map.Entry<String, ListActivity.CGroup>>
) : Comparator<Map.Entry<String, ListActivity.CGroup>> {
    /**
     * Group keys are compared as batch numbers, so "9" sorts before "10".
     */
    override fun compare(
        a: Map.Entry<String, ListActivity.CGroup>,
        b: Map.Entry<String, ListActivity.CGroup>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        return BatchKeyComparator.compare(a.key, b.key)
    }
}
