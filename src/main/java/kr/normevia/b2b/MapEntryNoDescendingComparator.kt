/*
 * Orders entries by ListActivity.미입고배분번호 of each key, largest first, because the parameters are
 * named in swapped order.
 */
package kr.normevia.b2b

class MapEntryNoDescendingComparator : Comparator<Map.Entry<String, ArrayList<Pair<String, ListActivity.Item>>>> {
    override fun compare(b: Map.Entry<String, ArrayList<Pair<String, ListActivity.Item>>>, a: Map.Entry<String, ArrayList<Pair<String, ListActivity.Item>>>) =
        ListActivity.미입고배분번호(a.key).compareTo(ListActivity.미입고배분번호(b.key))
}
