/*
 * Formats a row's shipping and mapping counts and their difference.
 */
package kr.normevia.b2b

object UnmapLabelGap : (UnmapPopup.줄) -> String {
  override operator fun invoke(r: UnmapPopup.줄): String = "배송 ${r.shipping} · 매핑 ${r.mapping} · 차이수량 ${r.shipping - r.mapping}"
}
