/*
 * Sorts 줄 rows by largest 차이수량 first, since b is compared before a.
 */
package kr.normevia.b2b

/** 차이수량 내림차순 */
internal class UnmapPopupByDiffQty : Comparator<UnmapPopup.줄> {
  override fun compare(a: UnmapPopup.줄, b: UnmapPopup.줄) =
    compareValues(b.차이수량, a.차이수량)
}
