/*
 * Orders pairs by ListActivity.미입고배분번호 of their first element, in ascending order.
 */
package kr.normevia.b2b

class PairNoComparator : Comparator<Pair<String, ListActivity.Item>> {
    override fun compare(a: Pair<String, ListActivity.Item>, b: Pair<String, ListActivity.Item>): Int =
        ListActivity.미입고배분번호(a.first).compareTo(ListActivity.미입고배분번호(b.first))
}
