package kr.normevia.b2b

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class MainActivity : AppCompatActivity() {
    companion object {
        const val TODO_ISSUE = "MainActivity: the inspection scan screen, with UnmapPopup and BarcodeCamActivity"
        const val COLOR_TEXT = 0xFFFFFFFF.toInt()
        fun rowClicked(row: Row, activity: MainActivity, dMap: TextView, dInsp: TextView, dDiff: TextView,
                       da: DetailAdapter, dEmpty: TextView, dList: RecyclerView, v: View) { TODO(TODO_ISSUE) }
        fun showDetailReload(r: Row, dMap: TextView, activity: MainActivity, dInsp: TextView, dDiff: TextView,
                             da: DetailAdapter, dEmpty: TextView, dList: RecyclerView) { TODO(TODO_ISSUE) }
    }
    var active: Row? = null
    var batch = "ALL"
    lateinit var banner: TextView
    fun beep(type: String) { TODO(TODO_ISSUE) }
    fun fail(m: String) { TODO(TODO_ISSUE) }
    fun backToScan() { TODO(TODO_ISSUE) }
    fun showCard(r: Row) { TODO(TODO_ISSUE) }
    fun refresh() { TODO(TODO_ISSUE) }
    fun selectBatch(b: String) { TODO(TODO_ISSUE) }
    fun 미매핑모음(): Collection<UnmapPopup.UnmapRow> = TODO(TODO_ISSUE)
    fun 스캔처리(code: String, 길: String, 알림: ((String, Boolean) -> Unit)? = null) { TODO(TODO_ISSUE) }

    class BatchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        fun submit(keys: List<String>) { TODO(TODO_ISSUE) }
        override fun onCreateViewHolder(p: ViewGroup, t: Int): RecyclerView.ViewHolder = TODO(TODO_ISSUE)
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) { TODO(TODO_ISSUE) }
        override fun getItemCount(): Int = TODO(TODO_ISSUE)
    }
    class DetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(p: ViewGroup, t: Int): RecyclerView.ViewHolder = TODO(TODO_ISSUE)
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) { TODO(TODO_ISSUE) }
        override fun getItemCount(): Int = TODO(TODO_ISSUE)
    }
}
