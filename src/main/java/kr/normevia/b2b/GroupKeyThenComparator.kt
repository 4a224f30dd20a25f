package kr.normevia.b2b

/**
 * Ties from the previous comparator are broken by ascending map key.
 */
class GroupKeyThenComparator(
    private val previous: Comparator<Map.Entry<String, ListActivity.CGroup>>
) : Comparator<Map.Entry<String, ListActivity.CGroup>> {
    /**
     * Group keys are compared as strings, so "10" sorts before "9".
     */
    override fun compare(
        a: Map.Entry<String, ListActivity.CGroup>,
        b: Map.Entry<String, ListActivity.CGroup>
    ): Int {
        val prev = previous.compare(a, b)
        if (prev != 0) return prev
        return compareValues(a.key, b.key)
    }
}
