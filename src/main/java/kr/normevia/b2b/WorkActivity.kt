/*
 * Shows the products watched for a date, each with its worker state, row totals and logs. onCreate
 * subscribes to productWatch, workLog, missingLog and damageLog for that date. Each answer
 * replaces one field and calls render, and the subscriptions kept in 건것 are released in onDestroy.
 * Row figures come from FloorRepo rows matched by Repo.작업키, which are loaded once if none are
 * held. watchAdd and unwatch write productWatch, and that change reaches watch only through the
 * subscription.
 */
package kr.normevia.b2b

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/** 상품별 작업 현황 — 지켜보는 상품마다 작업자·배치별 수량·미입고·파손·매핑 변경 기록. */
class WorkActivity : AppCompatActivity() {
    /**
     * key is the Repo.작업키 of the barcode or name, so rows of one product in different batches
     * share it.
     */
    class Prod(val key: String, val name: String = "")
    val main = Handler(Looper.getMainLooper())
    /**
     * Maps product key to room count and is rebuilt whole on each productWatch answer; a
     * non-number rooms value becomes 0 through Repo.num.
     */
    val watch = HashMap<String, Int>()
    var date = ""
    /**
     * Holds the workLog entries for the date; render keeps those whose key field equals the
     * product key.
     */
    var 기록: Map<*, *> = emptyMap<String, Any>()
    var 미입고: List<Map<*, *>> = emptyList()
    var 파손: List<Map<*, *>> = emptyList()
    lateinit var list: LinearLayout
    /**
     * Every subscription made through Pv.watch is kept here so onDestroy can remove them all
     * together.
     */
    private val 건것 = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    /**
     * Neither call changes watch directly; the list and screen change only when the productWatch
     * subscription answers.
     */
    fun unwatch(key: String) { Repo.db.getReference("productWatch/$date/$key").removeValue() }
    fun watchAdd(key: String, rooms: Int) { Repo.db.getReference("productWatch/$date/$key").setValue(mapOf("worker" to Repo.worker, "rooms" to rooms)) }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        // Uses the floor date already loaded, falling back to today.
        date = FloorRepo.dateKey.ifEmpty { FloorRepo.todayKey() }
        val (top, body) = Pv.page(this, "작업 현황")
        top.addView(Pv.tv(this, "").also { Ui.날짜안내(it, "지켜보는 상품") })
        top.addView(Pv.bar(this, "🔍 지켜볼 상품 찾기" to { searchDialog() }))
        list = body
        fun 목록(s: DataSnapshot) = s.children.mapNotNull { it.value as? Map<*, *> }
        Pv.watch(건것, "productWatch/$date") { s -> watch.clear(); s.children.forEach { watch[it.key!!] = Repo.num(it.child("rooms").value) }; render() }
        Pv.watch(건것, "workLog/$date") { 기록 = it.value as? Map<*, *> ?: emptyMap<String, Any>(); render() }
        Pv.watch(건것, "missingLog/$date") { 미입고 = 목록(it); render() }
        Pv.watch(건것, "damageLog/$date") { 파손 = 목록(it); render() }
        // Floor rows are loaded only when none are held; the callback returns to the UI thread and
        // skips rendering if the screen is closing.
        if (FloorRepo.rows.isEmpty()) FloorRepo.load(date) { runOnUiThread { if (!isFinishing) render() } }
    }

    override fun onDestroy() { Pv.unwatch(건것); super.onDestroy() }

    fun 줄들(key: String) = FloorRepo.rows.values.filter { Repo.작업키(it.barcode, it.name) == key }
    /**
     * The name falls back from floor rows to Repo rows, and then to the key itself.
     */
    fun 상품명(key: String) = 줄들(key).firstOrNull()?.name ?: Repo.allRows().firstOrNull { Repo.작업키(it.barcode, it.name) == key }?.name ?: key
    /**
     * Missing and damage entries are matched by product name, not by key.
     */
    private fun 쪽(l: List<Map<*, *>>, 이름: String) = l.filter { it["name"] == 이름 }
    private fun 배치(m: Map<*, *>) = Repo.fmtBatch(m["batch"]?.toString())
    /**
     * Kind "add" adds nothing to the line; any other value is shown in brackets.
     */
    private fun 종류(m: Map<*, *>) = m["kind"].let { if (it == "add") "" else " ($it)" }

    /** 검색어(이름 일부나 바코드)에 맞는 오늘 상품 — 같은 상품은 하나로, 지켜보는 것 먼저. */
    fun prods(q: String): List<Prod> = Repo.allRows().filter { it.name.contains(q) || it.barcode.trim() == q }
        .map { Prod(Repo.작업키(it.barcode, it.name), it.name) }.distinctBy { it.key }.sortedBy { it.key !in watch }

    fun render() {
        list.removeAllViews()
        if (watch.isEmpty()) list.addView(Pv.line(this, "지켜보는 상품이 없습니다 — 위에서 찾아 ☆를 누르세요"))
        // Products are listed in order of display name.
        for ((key, rooms) in watch.entries.sortedBy { 상품명(it.key) }) {
            val 이름 = 상품명(key)
            val rs = 줄들(key)
            val 누구 = Repo.작업상품[key]
            val t = StringBuilder("$이름 · 방 $rooms\n")
            // An entry in Repo.작업상품 means the product is being worked, and an empty worker name
            // shows as ?.
            t.append(if (누구 != null) "▶ 작업중 · ${누구.ifEmpty { "?" }}" else "■ 작업 없음")
            t.append("  출고 ${rs.sumOf { it.shipping }} · 매핑 ${rs.sumOf { it.mapping }} · 검수 ${rs.sumOf { it.inspection }}")
            쪽(미입고, 이름).sortedWith(WorkActivityRenderMissingComparator()).forEach { t.append("\n미입고 ${배치(it)}배치 ${it["boxes"]}박스${종류(it)}") }
            쪽(파손, 이름).sortedWith(WorkActivityRenderDmgComparator()).forEach { t.append("\n파손 ${배치(it)}배치 ${it["boxes"]}박스 ${it["type"] ?: ""}${종류(it)}") }
            기록.entries.filter { (it.value as? Map<*, *>)?.get("key") == key }.sortedWith(WorkActivityRenderWorkComparator()).forEach {
                val m = it.value as Map<*, *>
                // A missing or non-numeric at value counts as 0.
                t.append("\n${진행계산.분글(진행계산.그날분((m["at"] as? Number)?.toLong() ?: 0L))} ${배치(m)}배치 매핑 ${m["from"]}→${m["map"]} ${m["who"] ?: ""}")
            }
            // A product being worked gets the soft highlight; tapping any card opens its batch
            // detail.
            list.addView(Pv.line(this, t, if (누구 != null) Ui.PRIMARY_SOFT else android.graphics.Color.WHITE) { detail(key, 이름) })
        }
    }

    /** 배치별 표와 보고문(공유). */
    fun detail(key: String, 이름: String) {
        val rs = 줄들(key)
        val 표 = rs.sortedWith(WorkActivityDetailTableComparator()).joinToString("\n") {
            "${Repo.fmtBatch(it.batch)}배치  출고 ${it.shipping} · 매핑 ${it.mapping} · 검수 ${it.inspection}"
        }
        AlertDialog.Builder(this).setTitle(이름).setMessage(표.ifEmpty { "오늘 줄이 없습니다" })
            .setPositiveButton("보고 공유") { _, _ ->
                val 미 = 쪽(미입고, 이름).sortedWith(WorkActivityMissTextComparator())
                // 차이 is shipping minus mapping: shipping 10 and mapping 8 give 2.
                val 글 = "[$이름]\n" + rs.sortedWith(WorkActivityReportComparator()).joinToString("\n") {
                    "${Repo.fmtBatch(it.batch)}배치 출고 ${it.shipping} 매핑 ${it.mapping} 차이 ${it.shipping - it.mapping}"
                } + (if (미.isEmpty()) "" else "\n미입고 " + 미.joinToString(", ") { "${배치(it)}배치 ${it["boxes"]}박스" })
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, 글), "보고"))
            }.setNegativeButton("닫기", null).show()
    }

    fun searchDialog() {
        val box = Pv.col(this)
        val inp = EditText(this).apply { hint = "상품명 · 바코드"; isSingleLine = true }
        val res = Pv.col(this)
        box.addView(inp)
        // Results scroll inside a box 320 times Pv.d high.
        box.addView(ScrollView(this).apply { addView(res) }, LinearLayout.LayoutParams(-1, (320 * Pv.d(this)).toInt()))
        카메라검색.붙이기(this, inp)
        val dlg = AlertDialog.Builder(this).setTitle("지켜볼 상품 (☆ 누르면 켜고 끔)").setView(box).setNegativeButton("닫기", null).create()
        // Each text change redraws the results; the first draw happens before show, so the list is
        // filled at once.
        inp.addTextChangedListener(WorkActivitySearchDialogTextWatcher(res, inp, this, dlg))
        searchDialogDraw(res, inp, this, dlg)
        dlg.show()
    }

    companion object {
        fun searchDialogDraw(list: LinearLayout, inp: EditText, activity: WorkActivity, dlg: AlertDialog) {
            list.removeAllViews()
            // An empty query matches every row, because contains with an empty string is true; at
            // most 30 products are listed, watched ones first.
            for (p in activity.prods(inp.text.toString().trim()).take(30)) {
                val on = activity.watch[p.key] != null
                val rooms = EditText(activity).apply {
                    // The rooms field is prefilled with the watched count, and it is empty when
                    // the product is not watched.
                    hint = "방"; inputType = InputType.TYPE_CLASS_NUMBER; setText(activity.watch[p.key]?.toString().orEmpty())
                }
                val toggle = WorkActivitySearchDialogDrawToggle(activity, p, rooms, list, inp, dlg)
                list.addView(LinearLayout(activity).apply {
                    addView(Pv.line(activity, (if (on) "★ " else "☆ ") + p.name, if (on) Ui.PRIMARY_SOFT else android.graphics.Color.WHITE) { toggle() },
                        LinearLayout.LayoutParams(0, -2, 1f))
                    addView(rooms, LinearLayout.LayoutParams((64 * Pv.d(activity)).toInt(), -2))
                })
            }
        }
    }
}
