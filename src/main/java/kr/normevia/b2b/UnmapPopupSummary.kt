/*
 * Turns one 줄 into a single line showing its shipping, mapping and 차이수량.
 */
package kr.normevia.b2b

internal object UnmapPopupSummary : (UnmapPopup.줄) -> String {
  override fun invoke(x: UnmapPopup.줄) =
    "배송 ${x.shipping} · 매핑 ${x.mapping} · 차이수량 ${x.차이수량}"
}
