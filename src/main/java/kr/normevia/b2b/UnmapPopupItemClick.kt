package kr.normevia.b2b

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/** 목록 항목 단추 클릭을 UnmapPopup 으로 넘기는 리스너 */
class UnmapPopupItemClick(
  private val layout: LinearLayout,
  private val done: Ref.BooleanRef,
  private val activity: Activity,
  private val scale: Float,
  private val list: List<*>,
  private val s: Int,
  private val callback: (Any?) -> Any?,
  private val button: Button,
  private val text: String
) : View.OnClickListener {

  /**
   * Passes `v` to [UnmapPopup.handleItemClick].
   *
   * @param v the clicked view
   */
  override fun onClick(v: View) {
    // The captured state goes through with the clicked view. The order must match
    // handleItemClick's parameters. done is a shared Ref, so changes there are seen by every
    // holder.
    UnmapPopup.handleItemClick(layout, done, activity, scale, list, s, callback, button, text, v)
  }
}
