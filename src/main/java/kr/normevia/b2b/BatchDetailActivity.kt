package kr.normevia.b2b

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** 배차 상세 — 배송처 카드(출고준비 표시)와 남은 상품. extra "batch"(예 "271", "K12"). */
class BatchDetailActivity : AppCompatActivity() {
    private var batch = ""
    private var 앞알림: (() -> Unit)? = null
    private lateinit var body: LinearLayout
    private lateinit var list: LinearLayout
    private val d by lazy { resources.displayMetrics.density }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        setContentView(R.layout.activity_batch)
        batch = intent.getStringExtra("batch").orEmpty()
        body = findViewById(R.id.bBody)
        list = findViewById(R.id.bList)
        findViewById<TextView>(R.id.bTitle).text = "${batch}번 배차"
        findViewById<Button>(R.id.bBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.bRefresh).setOnClickListener { load() }
        // 늦게 온 자료·대량도크 변화(Repo.화면갱신)에도 다시 그린다
        앞알림 = Repo.onChanged
        Repo.onChanged = BatchDetailChangedRender(this)
        render()
        load()
    }

    override fun onDestroy() {
        Repo.onChanged = 앞알림
        super.onDestroy()
    }

    private fun load() = FloorRepo.load(FloorRepo.dateKey.ifEmpty { FloorRepo.todayKey() }) { BatchDetailLoadedRender(this)() }

    private fun destsOf(b: String) = FloorRepo.members.values.filter { it.raw == b }.sortedWith(DestsOfNameComparator())

    private fun gap(r: FloorRepo.Row, insp: Boolean) = if (insp) r.mapping - r.inspection else r.shipping - r.mapping


    private fun text(t: String, size: Float) = TextView(this).apply { text = t; textSize = size; setTextColor(Ui.TEXT) }

    fun render() {
        val insp = FloorRepo.mode == "insp"
        val dests = destsOf(batch)
        val nos = dests.map { it.batch.toString() }.toSet()
        val rows = FloorRepo.rows.values.filter { Repo.fmtBatch(it.batch) in nos }
        val brkOf = FloorRepo.brk.groupBy { FloorRepo.nameKey(it.dest) }
        val 준비 = dests.count { FloorRepo.isReady(it.raw, it.nameKey) }
        val 센터 = CenterGrouping(dests.flatMap { brkOf[it.nameKey].orEmpty() }).fold(0) { n, b -> n + b.orderCount }
        findViewById<TextView>(R.id.bState).text = "출고준비 $준비/${dests.size}곳 · ${if (insp) "검수" else "미매핑"}" +
            센터.entries.joinToString("") { " · ${it.key} ${it.value}" }
        val pct = if (dests.isEmpty()) 0 else 준비 * 100 / dests.size
        findViewById<ProgressBar>(R.id.bBar).progress = pct
        findViewById<TextView>(R.id.bPct).text = "$pct%"
        body.removeAllViews()
        dests.map { FloorRepo.DestSum(it, brkOf[it.nameKey].orEmpty().sumOf { b -> b.orderCount }) }
            .sortedWith(DestSumThenByComparator(DestSumShipDescComparator()))
            .forEach { body.addView(card(it, brkOf[it.member.nameKey].orEmpty(), rows, insp)) }
        list.removeAllViews()
        list.addView(text("남은 상품", 14f).apply { setTypeface(null, Typeface.BOLD) })
        rows.filter { gap(it, insp) > 0 }.sortedWith(RenderThenShippingDesc(if (insp) RenderMappingGapDesc() else RenderShippingGapDesc()))
            .forEach { r ->
                list.addView(text("${r.name} · 배송 ${r.shipping} · 매핑 ${r.mapping}${if (insp) " · 검수 ${r.inspection}" else ""} · 차이 ${gap(r, insp)}", 13f)
                    .apply { setPadding(0, (6 * d).toInt(), 0, (6 * d).toInt()); setOnClickListener { prod(r) } })
            }
    }

    /** 배송처 카드 — 주문(속보) 줄, 이 배송처 상품 중 남은 것, 출고준비 단추. */
    private fun card(s: FloorRepo.DestSum, brk: List<FloorRepo.Brk>, rows: List<FloorRepo.Row>, insp: Boolean) = LinearLayout(this).apply {
        val m = s.member
        val o = FloorRepo.Totals(m.raw)
        val ready = FloorRepo.isReady(o.raw, m.nameKey)
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(if (ready) R.drawable.bg_dest_ready else R.drawable.bg_dest)
        setPadding((12 * d).toInt(), (10 * d).toInt(), (12 * d).toInt(), (10 * d).toInt())
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (8 * d).toInt() }
        addView(text("${m.name} · ${m.raw}번 · 주문 ${s.ship}${if (ready) " · ✔ 준비완료" else ""}", 15f).apply { setTypeface(null, Typeface.BOLD) })
        brk.sortedWith(DestOrderCountComparator()).forEach { addView(text("${it.prodName} ×${it.orderCount}", 12f)) }
        rows.filter { r -> Repo.fmtBatch(r.batch) == m.batch.toString() && gap(r, insp) > 0 && brk.any { it.같은상품(r) } }
            .sortedWith(if (insp) DestCardMappingGapDesc() else DestCardShippingGapDesc())
            .forEach { addView(text("⚠ ${it.name} 차이 ${gap(it, insp)}", 12f).apply { setTextColor(0xFFDC2626.toInt()) }) }
        addView(Button(context).apply {
            text = if (ready) "준비 취소" else "출고준비 완료"
            isAllCaps = false
            setOnClickListener {
                if (ready) DestCardUnreadyAction(o, m, this@BatchDetailActivity)() else DestCardReadyAction(o, m, this@BatchDetailActivity)()
            }
        })
    }

    private fun 배차(b: FloorRepo.Brk) = FloorRepo.members[FloorRepo.nameKey(b.dest)]?.batch ?: 0

    /** 상품 한 개 — 배차별 줄과, 주문한 배송처(배차순, 같은 배차는 많은 순·이름순). */
    private fun prod(r: FloorRepo.Row) {
        val 줄 = FloorRepo.rows.values.filter { it.name == r.name && it.barcode == r.barcode }.sortedWith(ProdBatchComparator())
            .joinToString("\n") { "${Repo.fmtBatch(it.batch)}번 배송 ${it.shipping} · 매핑 ${it.mapping} · 검수 ${it.inspection}" }
        val 주문 = FloorRepo.brk.filter { it.같은상품(r) }.sortedWith(DestThenBy(OrderCountDesc<Any>()))
            .sortedWith(ProdOrderCountComparator(compareBy { 배차(it as FloorRepo.Brk) }))
            .joinToString("\n") { "${배차(it)}번 ${it.dest} ×${it.orderCount}" }
        AlertDialog.Builder(this).setTitle(r.name).setMessage("$줄\n\n$주문").setPositiveButton("닫기", null).show()
    }
}
