/*
 * Sorts group entries by their value's s, largest first, because the parameters are named in
 * swapped order.
 */
package kr.normevia.b2b

class CGroupSDescendingComparator : Comparator<Map.Entry<String, ListActivity.CGroup>> {
    override fun compare(b: Map.Entry<String, ListActivity.CGroup>, a: Map.Entry<String, ListActivity.CGroup>): Int =
        compareValues(a.value.s, b.value.s) // descending
}
