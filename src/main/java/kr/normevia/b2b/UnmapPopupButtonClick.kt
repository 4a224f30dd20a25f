package kr.normevia.b2b

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** 단추 클릭을 UnmapPopup 으로 넘기는 리스너 */
class UnmapPopupButtonClick(
  private val callback: (Any?) -> Any?,
  private val button: Button,
  private val action: () -> Any?,
  private val flag: Boolean,
  private val label: TextView,
  private val layout: LinearLayout,
  private val activity: Activity,
  private val scale: Float
) : View.OnClickListener {

  /**
   * Passes `v` to [UnmapPopup.handleButtonClick].
   *
   * @param v the clicked view
   */
  override fun onClick(v: View) {
    // The captured popup state goes through unchanged along with the clicked view. The order must
    // match the parameter list of handleButtonClick.
    UnmapPopup.handleButtonClick(callback, button, action, flag, label, layout, activity, scale, v)
  }
}
