/*
 * Sorts keys by integer value ascending, so "3" precedes "10". Non-numeric keys count as
 * Int.MAX_VALUE and sort last.
 */
package kr.normevia.b2b

/** 배치 번호는 숫자 우선. */
internal object BatchKeyComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val x = a.toIntOrNull() ?: Int.MAX_VALUE
        val y = b.toIntOrNull() ?: Int.MAX_VALUE
        return x.compareTo(y)
    }
}
