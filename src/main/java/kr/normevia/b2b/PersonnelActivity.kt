package kr.normevia.b2b

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.io.File
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** 그날 인원 — 번호별 이름(최근·명단·붙여넣기로 고르기), 명단 관리, 캡처 공유. */
class PersonnelActivity : AppCompatActivity() {
    class Recent(val name: String, val days: List<String>)
    var date = ""
    var count = 0
    val rows = HashMap<Int, Map<*, *>>()
    var master = LinkedHashMap<String, MutableMap<String, Any?>>()
    var recent: List<Recent> = emptyList()
    var names: List<String> = emptyList()
    lateinit var head: TextView
    lateinit var list: LinearLayout
    private val 건것 = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    fun phoneFmt(s: String): String {
        val d = s.filter { it.isDigit() }
        return when (d.length) {
            11 -> "${d.take(3)}-${d.substring(3, 7)}-${d.takeLast(4)}"
            10 -> "${d.take(3)}-${d.substring(3, 6)}-${d.takeLast(4)}"
            else -> s.trim()
        }
    }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        date = intent.getStringExtra("date") ?: FloorRepo.dateKey.ifEmpty { FloorRepo.todayKey() }
        val (top, body) = Pv.page(this, "인원 · " + Ui.날짜글(date))
        head = Pv.tv(this, "", 15f, Color.WHITE, true); top.addView(head)
        top.addView(Pv.bar(this, "+ 추가" to { nameDialog(count + 1) },
            "최근" to { val 있음 = 오늘이름(); 고르기(recent.map { it.name }.filter { it !in 있음 }, "최근 인원", emptyList()) },
            "붙여넣기" to { paste() }, "명단" to { masterDialog() }, "📸" to { screenshot() }))
        list = body
        Pv.watch(건것, "personnelByDate/$date") { d ->
            count = Repo.num(d.child("count").value); rows.clear()
            d.child("rows").children.forEach { r -> r.key?.toIntOrNull()?.let { rows[it] = r.value as? Map<*, *> ?: emptyMap<String, Any>() } }
            head.text = "출근 ${이름수(d.child("rows"))}명 · ${count}줄"
            draw()
        }
        Pv.watch(건것, "masterPeople") { d ->
            master = LinkedHashMap()
            @Suppress("UNCHECKED_CAST")
            d.children.forEach { master[it.key!!] = HashMap(it.value as? Map<String, Any?> ?: emptyMap()) }
            후보()
        }
        // 앞 14일의 명단으로 최근 인원(마지막 날 → 날 수 → 이름 순)
        val c = Pv.cal(date)
        val keys = (1..14).map { c.add(Calendar.DATE, -1); FloorRepo.keyOf(c) }.reversed()
        val got = HashMap<String, DataSnapshot>()
        fun done() {
            val m = LinkedHashMap<String, ArrayList<String>>()
            for (k in keys) got[k]!!.children.forEach { r ->
                val n = r.child("name").value?.toString()?.trim().orEmpty()
                if (n.isNotEmpty()) m.getOrPut(n) { ArrayList() }.let { if (k !in it) it.add(k) }
            }
            recent = m.map { Recent(it.key, it.value) }.sortedWith(PersonnelActivityDoneRecentThenByComparator(
                PersonnelActivityDoneRecentThenByDescendingComparator(PersonnelActivityDoneRecentComparator())))
            후보()
        }
        keys.forEach { k ->
            Repo.db.getReference("personnelByDate/$k/rows").get().addOnSuccessListener { got[k] = it; if (got.size == keys.size) done() }
        }
    }

    override fun onDestroy() { Pv.unwatch(건것); super.onDestroy() }

    fun 오늘이름() = rows.values.mapNotNull { it["name"]?.toString()?.trim()?.ifEmpty { null } }.toSet()
    fun phoneOf(n: String) = master.values.firstOrNull { it["name"]?.toString()?.trim() == n }?.get("phone")?.toString().orEmpty()
    fun masterSorted(): List<MutableMap.MutableEntry<String, MutableMap<String, Any?>>> {
        val 있음 = 오늘이름()   // 오늘 들어간 사람 먼저, 그다음 이름 순
        return master.entries.sortedWith(PersonnelMasterNameComparator(compareBy { it.value["name"]?.toString()?.trim() !in 있음 }))
    }
    private fun 후보() { names = (recent.map { it.name } + masterSorted().mapNotNull { it.value["name"]?.toString()?.trim() }).distinct() }

    fun draw() {
        list.removeAllViews()
        for (i in 1..maxOf(count, rows.keys.maxOrNull() ?: 0)) {
            val n = rows[i]?.get("name")?.toString().orEmpty()
            val p = rows[i]?.get("phone")?.toString().orEmpty()
            list.addView(Pv.line(this, "$i. " + n.ifEmpty { "(비어 있음)" } + (if (p.isNotEmpty()) " · $p" else "")) { nameDialog(i) })
        }
    }

    fun pick(i: Int, n: String) = PersonnelNamePickCallback(this, i)(mutableMapOf("name" to n, "phone" to phoneOf(n.trim())))

    fun nameDialog(i: Int) {
        val box = Pv.col(this)
        val et = AutoCompleteTextView(this).apply { hint = "이름"; setText(rows[i]?.get("name")?.toString().orEmpty()) }
        val hint = Pv.tv(this, "", 12f, Ui.MUTED)
        val chips = Pv.col(this)
        box.addView(et); box.addView(hint)
        box.addView(ScrollView(this).apply { addView(chips) }, LinearLayout.LayoutParams(-1, (260 * Pv.d(this@PersonnelActivity)).toInt()))
        val dlg = AlertDialog.Builder(this).setTitle("${i}번 인원").setView(box)
            .setPositiveButton("넣기") { _, _ -> pick(i, et.text.toString()) }.setNegativeButton("닫기", null).create()
        et.addTextChangedListener(PersonnelActivityNameWatcher(et, chips, this, hint, names, i, dlg))
        nameDialogRefresh(et, chips, this, hint, names, i, dlg)
        dlg.show()
    }

    /** 여러 이름 고르기 — 누를 때마다 켜고 끄며, 고른 이름은 목록 순서로 다음 번호들에 넣는다. */
    fun 고르기(list: List<String>, 제목: String, 처음: List<String>) {
        if (list.isEmpty()) { Toast.makeText(this, "고를 이름이 없습니다", Toast.LENGTH_SHORT).show(); return }
        val names = ArrayList(처음)
        val ref = Ref.ObjectRef<AlertDialog>()
        val box = Pv.col(this)
        list.forEach { n ->
            box.addView(Pv.line(this, n, if (n in names) Ui.PRIMARY_SOFT else Color.WHITE).apply {
                setOnClickListener(PersonnelActivityOnClickListener(ref, n, names, this@PersonnelActivity, list)) })
        }
        ref.element = AlertDialog.Builder(this).setTitle(제목).setView(ScrollView(this).apply { addView(box) })
            .setPositiveButton("${names.size}명 넣기") { _, _ -> names.forEachIndexed { k, n -> pick(count + 1 + k, n) } }
            .setNegativeButton("닫기", null).show()
    }

    fun paste() {
        val et = EditText(this).apply { hint = "이름들을 붙여 넣으세요"; minLines = 4 }
        AlertDialog.Builder(this).setTitle("붙여넣기").setView(et).setPositiveButton("읽기") { _, _ ->
            val l = Regex("[가-힣]{2,4}").findAll(et.text).map(PersonnelPasteValueMapper).distinct().toList()
            고르기(l, "붙여넣은 이름", l)
        }.setNegativeButton("닫기", null).show()
    }

    fun masterDialog() {
        val box = Pv.col(this)
        var dlg: AlertDialog? = null
        box.addView(Pv.line(this, "+ 새 사람") { dlg?.dismiss(); personForm("새 사람", HashMap(), PersonnelMasterSaveCallback(this)) })
        masterSorted().forEach { e ->
            box.addView(Pv.line(this, "${e.value["name"]} · ${e.value["phone"] ?: ""}") {
                dlg?.dismiss(); personForm("명단 고치기", e.value, PersonnelMasterUpdateCallback(this, e)) })
        }
        dlg = AlertDialog.Builder(this).setTitle("명단 ${master.size}명").setView(ScrollView(this).apply { addView(box) })
            .setNegativeButton("닫기", null).show()
    }

    fun personForm(제목: String, init: Map<String, Any?>, done: (MutableMap<String, Any?>) -> Unit) {
        val nm = EditText(this).apply { hint = "이름"; setText(init["name"]?.toString().orEmpty()) }
        val ph = EditText(this).apply { hint = "전화번호"; inputType = InputType.TYPE_CLASS_PHONE; setText(init["phone"]?.toString().orEmpty()) }
        AlertDialog.Builder(this).setTitle(제목).setView(Pv.col(this).apply { addView(nm); addView(ph) })
            .setPositiveButton("저장") { _, _ -> done(HashMap(init).apply { put("name", nm.text.toString().trim()); put("phone", ph.text.toString()) }) }
            .setNegativeButton("닫기", null).show()
    }

    /** 캡처 — 휴무자와 그날 주문 건수를 받은 뒤(둘 다 오면) 인원표를 그림으로 공유한다. */
    fun screenshot() {
        val left = Ref.IntRef().apply { element = 2 }
        val hol = Ref.ObjectRef<List<String>>().apply { element = emptyList() }
        val brk = Ref.IntRef()
        val dlg = AlertDialog.Builder(this).setMessage("캡처 준비 중…").show()
        Repo.once("holidayByDate/$date", done = PersonnelScreenshotHolidayCallback(hol, left, dlg, this, brk))
        Repo.once("${Pv.속보}/$date", done = PersonnelScreenshotCountCallback(brk, left, dlg, this, hol))
    }

    companion object {
        fun nameDialogRefresh(et: AutoCompleteTextView, chips: LinearLayout, activity: PersonnelActivity, hintBox: TextView,
                              names: List<String>, i: Int, dlg: AlertDialog) {
            val q = et.text.toString().trim()
            hintBox.text = if (q.isEmpty() || q in names) "최근·명단 ${names.size}명에서 고르기" else "새 이름 — 넣기를 누르면 그대로 들어갑니다"
            chips.removeAllViews()
            names.filter { it.contains(q) }.take(30).forEach { n ->
                val p = activity.phoneOf(n)
                chips.addView(Pv.line(activity, n + (if (p.isNotEmpty()) " · $p" else "")) { activity.pick(i, n); dlg.dismiss() })
            }
        }
        fun toggleName(ref: Ref.ObjectRef<*>, name: String, names: ArrayList<*>, activity: PersonnelActivity, list: List<*>,
                          view: View) {
            @Suppress("UNCHECKED_CAST") val sel = names as ArrayList<String>
            if (!sel.remove(name)) sel.add(name)
            sel.sortBy { list.indexOf(it) }
            view.background = Pv.box(activity, if (name in sel) Ui.PRIMARY_SOFT else Color.WHITE, Ui.LINE)
            (ref.element as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.text = "${sel.size}명 넣기"
        }
        fun screenshotGo(left: Ref.IntRef, dlg: AlertDialog?, activity: PersonnelActivity, holidayNames: Ref.ObjectRef<List<String>>,
                         brkTotal: Ref.IntRef) {
            if (--left.element > 0 || activity.isFinishing) return
            dlg?.dismiss()
            val v = Pv.col(activity).apply { setBackgroundColor(Color.WHITE); setPadding(32, 32, 32, 32) }
            val 이름 = activity.rows.toSortedMap().values.mapNotNull { it["name"]?.toString()?.trim()?.ifEmpty { null } }
            v.addView(Pv.tv(activity, "${Ui.날짜글(activity.date)} 출근 ${이름.size}명 · 주문 ${brkTotal.element}건", 18f, Ui.INK, true))
            이름.forEachIndexed { k, n -> v.addView(Pv.tv(activity, "${k + 1}. $n")) }
            if (holidayNames.element.isNotEmpty()) v.addView(Pv.tv(activity, "휴무 " + holidayNames.element.joinToString(", "), 14f, Ui.MUTED))
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            v.layout(0, 0, 720, v.measuredHeight)
            val b = Bitmap.createBitmap(720, v.measuredHeight, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            val f = File(activity.filesDir, "personnel.png")
            f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val u = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", f)
            activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, u)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "인원 캡처"))
        }
    }
}

/** 네 화면(인원·물량·진행·작업)이 함께 쓰는 코드로 짓는 뷰 조각. */
internal object Pv {
    const val 속보 = "breakingByDate"
    fun d(c: Context) = c.resources.displayMetrics.density
    fun cal(key: String): Calendar = Calendar.getInstance().apply { key.split("_").map { it.toInt() }.let { set(it[0], it[1] - 1, it[2]) } }
    fun tv(c: Context, t: CharSequence, size: Float = 14f, color: Int = Ui.TEXT, bold: Boolean = false) = TextView(c).apply {
        text = t; textSize = size; setTextColor(color); if (bold) setTypeface(null, Typeface.BOLD)
    }
    fun col(c: Context) = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; val p = (12 * d(c)).toInt(); setPadding(p, p / 2, p, 0) }
    fun box(c: Context, fill: Int, stroke: Int = fill) = GradientDrawable().apply { setColor(fill); cornerRadius = 10 * d(c); setStroke(maxOf(1, d(c).toInt()), stroke) }
    fun line(c: Context, t: CharSequence, fill: Int = Color.WHITE, click: (() -> Unit)? = null) = tv(c, t, 15f, Ui.INK).apply {
        val p = (10 * d(c)).toInt()
        setPadding(p, p, p, p); background = box(c, fill, Ui.LINE)
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = p / 2 }
        if (click != null) setOnClickListener { click() }
    }
    fun bar(c: Context, vararg b: Pair<String, () -> Unit>) = LinearLayout(c).apply {
        b.forEach { (t, f) ->
            addView(Button(c).apply {
                text = t; textSize = 13f; isAllCaps = false; minWidth = 0; minimumWidth = 0; setTextColor(Ui.INK)
                background = box(c, Color.WHITE, Ui.LINE); setOnClickListener { f() }
            }, LinearLayout.LayoutParams(0, (40 * d(c)).toInt(), 1f).apply { setMargins(3, 6, 3, 0) })
        }
    }
    /** 파란 머리띠(← 제목)와 스크롤 본문 — 머리띠와 본문을 돌려준다. */
    fun page(a: Activity, title: String): Pair<LinearLayout, LinearLayout> {
        val top = col(a).apply { setBackgroundColor(Ui.PRIMARY); setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft) }
        top.addView(LinearLayout(a).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(tv(a, "←  ", 20f, Color.WHITE, true).apply { setOnClickListener { a.finish() } })
            addView(tv(a, title, 18f, Color.WHITE, true))
        })
        val body = col(a)
        a.setContentView(LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG)
            addView(top)
            addView(ScrollView(a).apply { addView(body) }, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        return top to body
    }
    /** 경로에 값 리스너를 걸고, 화면이 닫힐 때 떼도록 건것에 남긴다. */
    fun watch(건것: ArrayList<Pair<DatabaseReference, ValueEventListener>>, path: String, on: (DataSnapshot) -> Unit) {
        val r = Repo.db.getReference(path)
        건것.add(r to r.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) = on(s)
            override fun onCancelled(e: DatabaseError) {}
        }))
    }
    fun unwatch(건것: ArrayList<Pair<DatabaseReference, ValueEventListener>>) { 건것.forEach { it.first.removeEventListener(it.second) }; 건것.clear() }
}
