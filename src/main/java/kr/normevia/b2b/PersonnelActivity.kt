package kr.normevia.b2b

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

class PersonnelActivity : AppCompatActivity() {
    class Recent(val name: String, val days: List<String>)
    var date = ""
    var count = 0
    fun phoneFmt(s: String): String = TODO(TODO_ISSUE)
    companion object {
        const val TODO_ISSUE = "PersonnelActivity, VolumeActivity (with AttendOcr), ProgLogActivity and WorkActivity"
        fun nameDialogRefresh(et: AutoCompleteTextView, chips: LinearLayout, activity: PersonnelActivity, hintBox: TextView,
                              names: List<String>, i: Int, dlg: AlertDialog) { TODO(TODO_ISSUE) }
        fun onClickLambda(ref: Ref.ObjectRef<*>, name: String, names: ArrayList<*>, activity: PersonnelActivity, list: List<*>,
                          view: View) { TODO(TODO_ISSUE) }
        fun screenshotGo(left: Ref.IntRef, dlg: AlertDialog?, activity: PersonnelActivity, holidayNames: Ref.ObjectRef<List<String>>,
                         brkTotal: Ref.IntRef) { TODO(TODO_ISSUE) }
    }
}
