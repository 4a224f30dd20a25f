/*
 * Formats shipping, mapping and inspection counts, plus mapping minus inspection.
 */
package kr.normevia.b2b

object UnmapLabelInspection : (UnmapPopup.줄) -> String {
  override operator fun invoke(r: UnmapPopup.줄): String = "배송 ${r.shipping} · 매핑 ${r.mapping} · 검수 ${r.inspection} " +
                    "· 차이 ${r.mapping - r.inspection}"
}
