package kr.normevia.b2b

import kotlin.Pair

/** allocateMissing 정렬자 — 키 숫자 오름차순(숫자가 아니면 0). */
internal object AllocMissingKeyComparator : Comparator<Pair<String, *>> {
    /**
     * Keys that are not numeric count as 0, so they sort with a literal "0".
     */
    override fun compare(a: Pair<String, *>, b: Pair<String, *>): Int =
        (a.first.toIntOrNull() ?: 0).compareTo(b.first.toIntOrNull() ?: 0)
}
