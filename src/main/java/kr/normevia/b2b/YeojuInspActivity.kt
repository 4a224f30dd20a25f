package kr.normevia.b2b

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

class YeojuInspActivity : AppCompatActivity() {
    class BRow(val no: String)
    class Insp(val qty: Int, val name: String, val barcode: String, val worker: String, val at: Long)
    class YItem(val name: String, val ship: Int, val bc: String, val lbc: String)
    val main = Handler(Looper.getMainLooper())
    var activeKey: String? = null
    var insp: Map<String, Insp> = HashMap()
    val items = HashMap<String, YItem>()
    val keys = ArrayList<String>()
    fun beep(type: String) { TODO(TODO_ISSUE) }
    fun qtyOf(k: String): Int = TODO(TODO_ISSUE)
    fun rebuild() { TODO(TODO_ISSUE) }
    fun write(k: String, fn: (Int) -> Int) { TODO(TODO_ISSUE) }
    fun 스캔처리(code: String, 길: String, 알림: ((String, Boolean) -> Unit)? = null) { TODO(TODO_ISSUE) }
    companion object {
        const val TODO_ISSUE = "YeojuInspActivity, YeojuActivity and BreakingActivity"
    }
}
