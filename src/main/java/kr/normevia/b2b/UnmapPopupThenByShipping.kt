package kr.normevia.b2b

/** 2차 기준 붙이기: 앞 비교자가 같다고 본 것을 배송 내림차순으로 가른다. */
internal class UnmapPopupThenByShipping(
  private val previous: Comparator<UnmapPopup.줄>
) : Comparator<UnmapPopup.줄> {
  /**
   * The previous comparator decides first. Shipping, largest first, only breaks ties.
   */
  override fun compare(a: UnmapPopup.줄, b: UnmapPopup.줄): Int {
    val first = previous.compare(a, b)
    if (first != 0) return first
    return compareValues(b.shipping, a.shipping)
  }
}
