package kr.normevia.b2b

import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class WorkActivity : AppCompatActivity() {
    class Prod(val key: String)
    val main = Handler(Looper.getMainLooper())
    val watch = HashMap<String, Int>()
    fun unwatch(key: String) { TODO(PersonnelActivity.TODO_ISSUE) }
    fun watchAdd(key: String, rooms: Int) { TODO(PersonnelActivity.TODO_ISSUE) }
    companion object {
        fun searchDialogDraw(list: LinearLayout, inp: EditText, activity: WorkActivity, dlg: AlertDialog) { TODO(PersonnelActivity.TODO_ISSUE) }
    }
}
