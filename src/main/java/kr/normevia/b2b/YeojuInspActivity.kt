package kr.normevia.b2b

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/** DC여주 검수 — 그날 여주 목록(Repo.여주일)의 품목을 스캔·누름으로 세어 yeojuInsp/<날짜>/<키> 에 적는다. */
class YeojuInspActivity : AppCompatActivity(), Scanner.받는화면 {
    /** 남은 품목 한 줄 — 목록 번호와 이름. */
    class BRow(val no: String, val name: String = "")
    class Insp(val qty: Int, val name: String, val barcode: String, val worker: String, val at: Long)
    class YItem(val name: String, val ship: Int, val bc: String, val lbc: String)
    val main = Handler(Looper.getMainLooper())
    var activeKey: String? = null
    var insp: Map<String, Insp> = HashMap()
    val items = HashMap<String, YItem>()
    val keys = ArrayList<String>()
    private val nos = HashMap<String, String>()
    private var 세대 = -1L
    private var 앞알림: (() -> Unit)? = null
    private lateinit var ref: DatabaseReference
    private lateinit var sum: TextView
    private lateinit var miss: TextView
    private lateinit var topName: TextView
    private lateinit var topQty: EditText
    private lateinit var list: LinearLayout
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    // 다른 작업자의 검수도 실시간으로 받는다
    private val 검수감시 = object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) {
            insp = s.children.associate { c ->
                c.key.orEmpty() to Insp(Repo.num(c.child("qty").value), c.child("name").value?.toString() ?: "", c.child("barcode").value?.toString() ?: "",
                    c.child("worker").value?.toString() ?: "", (c.child("at").value as? Number)?.toLong() ?: 0)
            }
            rebuild()
        }
        override fun onCancelled(e: DatabaseError) {}
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG) }
        val head = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.INK); setPadding(dp(12), dp(10), dp(12), dp(10)) }
        head.addView(TextView(this).apply { text = "🏷 DC여주 검수"; textSize = 18f; setTextColor(Color.WHITE); setTypeface(null, Typeface.BOLD) })
        head.addView(TextView(this).apply { textSize = 12f; Ui.날짜안내(this, "여주 목록 검수") })
        sum = TextView(this).apply { textSize = 13f; setTextColor(Color.WHITE) }
        head.addView(sum)
        root.addView(head)
        miss = TextView(this).apply { textSize = 12f; setTextColor(0xFFB91C1C.toInt()); setPadding(dp(12), dp(6), dp(12), 0) }
        root.addView(miss)
        // 고른 품목 — 수량을 바로 적거나 카메라로 센다
        val top = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(dp(10), dp(8), dp(10), dp(8))
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = dp(10).toFloat(); setStroke(dp(1), Ui.PRIMARY) }
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(10), dp(8), dp(10), dp(4)) }
        }
        topName = TextView(this).apply { textSize = 14f; setTextColor(Ui.INK); setTypeface(null, Typeface.BOLD) }
        top.addView(topName, LinearLayout.LayoutParams(0, -2, 1f))
        topQty = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER; hint = "수량"; setBackgroundResource(R.drawable.bg_qty_input) }
        top.addView(topQty, LinearLayout.LayoutParams(dp(64), dp(40)))
        top.addView(button("저장", R.drawable.btn_blue) {
            val k = activeKey ?: return@button
            val n = topQty.text.toString().toIntOrNull() ?: return@button
            write(k, YeojuInspCommitTopFixed(n)); topQty.setText(""); rebuild()
        })
        top.addView(button("📷", R.drawable.btn_light) {
            BarcodeCamActivity.한번만 = false
            BarcodeCamActivity.수량정보 = YeojuInspCamConfigProvider(this)
            BarcodeCamActivity.합계정보 = YeojuInspTotals(this)
            BarcodeCamActivity.받는곳 = YeojuInspScanHandler(this)
            startActivity(Intent(this, BarcodeCamActivity::class.java))
        })
        root.addView(top)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(10), 0, dp(10), dp(10)) }
        root.addView(ScrollView(this).apply { addView(list) }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)

        ref = Repo.db.getReference("yeojuInsp/${Repo.dateKey}")
        ref.addValueEventListener(검수감시)
        // 여주 목록이 새로 오면(자료세대) 품목을 다시 읽는다
        앞알림 = Repo.onChanged
        Repo.onChanged = { 앞알림?.invoke(); if (세대 != Repo.자료세대) load() }
        load()
    }

    override fun onDestroy() {
        ref.removeEventListener(검수감시)
        Repo.onChanged = 앞알림
        super.onDestroy()
    }

    private fun button(t: String, bg: Int, click: () -> Unit) = Button(this).apply {
        text = t; isAllCaps = false; minWidth = 0; minimumWidth = 0; setBackgroundResource(bg)
        layoutParams = LinearLayout.LayoutParams(-2, dp(40)).apply { marginStart = dp(6) }
        setOnClickListener { click() }
    }

    /** 여주 목록 items(바코드 → 이름·수량·번호)을 품목으로; 물류 바코드는 바코드표에서. */
    private fun load() {
        세대 = Repo.자료세대
        items.clear(); keys.clear(); nos.clear()
        val bcs = Repo.yeojuBcBase + Repo.yeojuBcAdd
        (Repo.여주일?.get("items") as? Map<*, *>)?.forEach { (key, v) ->
            val m = v as? Map<*, *> ?: return@forEach
            val k = key.toString()
            items[k] = YItem(m["name"]?.toString() ?: k, Repo.num(m["qty"]), k, bcs.firstOrNull { it.first == k }?.second ?: "")
            nos[k] = m["no"]?.toString() ?: ""
            keys.add(k)
        }
        rebuild()
    }

    fun beep(type: String) { Beeper.play(type) }
    fun qtyOf(k: String): Int = insp[k]?.qty ?: 0

    fun rebuild() {
        sum.text = YeojuInspTotals(this)().joinToString(" · ") { "${it.first} ${it.second}" }
        val m = keys.filter { val sh = items[it]!!.ship; sh > 0 && qtyOf(it) < sh }
            .map { BRow(nos[it]!!, items[it]!!.name) }.sortedWith(YeojuInspMissingComparator())
        miss.text = if (m.isEmpty()) "" else "남은 품목 " + m.joinToString(" · ") { "${it.no} ${it.name}".trim() }
        val a = activeKey?.let { items[it] }
        topName.text = if (a == null) "품목을 스캔하거나 누르세요" else "${a.name}\n${qtyOf(activeKey!!)} / ${a.ship}"
        list.removeAllViews()
        if (keys.isEmpty()) list.addView(TextView(this).apply { text = "여주 목록이 아직 없습니다"; setTextColor(Ui.MUTED); setPadding(0, dp(16), 0, 0) })
        for (k in keys) {
            val t = items[k]!!
            val q = qtyOf(k)
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL; setPadding(dp(10), dp(8), dp(6), dp(8))
                background = GradientDrawable().apply {
                    setColor(if (t.ship > 0 && q >= t.ship) 0xFFDCFCE7.toInt() else Color.WHITE); cornerRadius = dp(8).toFloat()
                    setStroke(dp(1), if (k == activeKey) Ui.PRIMARY else Ui.LINE)
                }
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6) }
                setOnClickListener { activeKey = k; rebuild() }
            }
            row.addView(TextView(this).apply { text = "${nos[k]} ${t.name}\n${t.bc}".trim(); textSize = 13f; setTextColor(Ui.TEXT) }, LinearLayout.LayoutParams(0, -2, 1f))
            row.addView(TextView(this).apply { text = "$q / ${t.ship}"; textSize = 16f; setTextColor(Ui.INK); setTypeface(null, Typeface.BOLD) })
            // 덜 셌으면 배송 수량으로, 셌으면 0으로(배송 수량이 없으면 0 ↔ 1)
            row.addView(button("✓", R.drawable.btn_light) {
                write(k, when { t.ship > 0 && q < t.ship -> YeojuInspToggleShip(t); q > 0 -> YeojuInspToggleZero; else -> YeojuInspToggleFixed(1) })
                rebuild()
            })
            list.addView(row)
        }
        BarcodeCamActivity.다시그리기?.invoke()
    }

    /** 서버의 지금 수량에 fn을 적용하는 트랜잭션(YeojuInspWriteHandler). */
    fun write(k: String, fn: (Int) -> Int) {
        ref.child(k).runTransaction(YeojuInspWriteHandler(fn, insp[k], items[k], k, Repo.worker, this))
    }

    override fun 스캔받음(code: String) = 스캔처리(code.trim().lowercase(), Scanner.길_신호)

    /** 스캔 한 번 — 여주 목록의 바코드·물류 바코드로 품목을 찾아 +1(배송 수량까지). */
    fun 스캔처리(code: String, 길: String, 알림: ((String, Boolean) -> Unit)? = null) = runOnUiThread {
        if (!Scanner.받을까(code, 길)) return@runOnUiThread
        val k = keys.firstOrNull { items[it]!!.bc.lowercase() == code || items[it]!!.lbc.lowercase() == code }
        if (k == null) {
            beep("error")
            알림?.invoke("여주 목록에 없는 바코드 $code", false) ?: Toast.makeText(this, "여주 목록에 없는 바코드 $code", Toast.LENGTH_SHORT).show()
            return@runOnUiThread
        }
        val t = items[k]!!
        activeKey = k
        val n = YeojuInspIncrement(t)(qtyOf(k))
        write(k, YeojuInspIncrement(t))
        beep(if (t.ship > 0 && n >= t.ship) "done" else "success")
        알림?.invoke("${t.name} $n / ${t.ship}", true)
        rebuild()
    }
}
