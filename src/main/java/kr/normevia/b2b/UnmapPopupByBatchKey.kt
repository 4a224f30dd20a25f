package kr.normevia.b2b

/** 묶음 키(차수)를 정수로 보고 오름차순 — 숫자가 아닌 키는 맨 뒤 */
internal class UnmapPopupByBatchKey : Comparator<Map.Entry<String, *>> {
  override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int {
    // 99999 stands in for non-numeric keys so they sort last. A numeric key of 99999 or more would
    // tie with or follow them.
    fun key(e: Map.Entry<String, *>) = e.key.toIntOrNull() ?: 99999
    return compareValues(key(a), key(b))
  }
}
