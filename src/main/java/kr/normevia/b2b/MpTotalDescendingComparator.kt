/*
 * Orders MP values by total, largest first, through swapped parameter names.
 */
package kr.normevia.b2b

class MpTotalDescendingComparator : Comparator<ListActivity.MP> {
    override fun compare(b: ListActivity.MP, a: ListActivity.MP): Int =
        compareValues(a.total, b.total) // 큰 값이 앞으로
}
