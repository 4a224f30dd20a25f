package kr.normevia.b2b

/**
 * Parameters are declared b, a, so comparing a to b yields descending n.
 */
class ItemNDescendingComparator : Comparator<ListActivity.Item> {
    // Descending: 큰 값(n)이 리스트의 앞쪽으로 오도록 (compareValues(a.n, b.n) 형태 사용)
    override fun compare(b: ListActivity.Item, a: ListActivity.Item): Int =
        compareValues(a.n, b.n) // compareValues 는 오름차순을 만들기 때문에 a,b 대신 뒤집어 호출
}
