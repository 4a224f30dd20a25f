/*
 * Sorts 줄 rows by largest 검수차이 first, since b is compared before a.
 */
package kr.normevia.b2b

/** 검수차이 내림차순 */
internal class UnmapPopupByInspectionDiff : Comparator<UnmapPopup.줄> {
  override fun compare(a: UnmapPopup.줄, b: UnmapPopup.줄) =
    compareValues(b.검수차이, a.검수차이)
}
