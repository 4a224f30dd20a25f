package kr.normevia.b2b

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

object UnmapPopup {
    const val TODO_ISSUE = MainActivity.TODO_ISSUE
    open class 줄(val shipping: Int, val mapping: Int, val inspection: Int) {
        val 차이수량 get() = shipping - mapping
        val 검수차이 get() = mapping - inspection
    }
    class UnmapRow(shipping: Int, mapping: Int, inspection: Int) : 줄(shipping, mapping, inspection)
    fun handleButtonClick(callback: (Any?) -> Any?, button: Button, action: () -> Any?, flag: Boolean, label: TextView,
                          layout: LinearLayout, activity: Activity, scale: Float, v: View) { TODO(TODO_ISSUE) }
    fun handleItemClick(layout: LinearLayout, done: Ref.BooleanRef, activity: Activity, scale: Float, list: List<*>,
                        s: Int, callback: (Any?) -> Any?, button: Button, text: String, v: View) { TODO(TODO_ISSUE) }
}
