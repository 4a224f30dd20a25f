package kr.normevia.b2b

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MemberActivity : AppCompatActivity() {
    class Qty
    class Fix(val 배분됨: Boolean, val batch: String, val 미납: Int)
    var date = ""
    fun k(s: String): String = TODO(TODO_ISSUE)
    companion object {
        const val TODO_ISSUE = "MemberActivity (allocation) and MissingActivity (미입고 form), with the Miipgo report"
        fun allocDialogRecalc(inputs: ArrayList<Triple<String, EditText, EditText>>, sumTv: TextView, sum: Qty) { TODO(TODO_ISSUE) }
        fun allocSave(inputs: ArrayList<Triple<String, EditText, EditText>>, qty: Qty, activity: MemberActivity, batch: String,
                      bc0: String, dialog: AlertDialog, name: String, v: View) { TODO(TODO_ISSUE) }
    }
}
