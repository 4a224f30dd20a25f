package kr.normevia.b2b

import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog

fun AlertDialog.wide(): AlertDialog {
    val w = context.resources.displayMetrics.widthPixels
    // Window width is 96% of the screen: 1080 px wide gives 1036 px.
    window?.setLayout((w * 0.96).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    return this
}
