package kr.normevia.b2b

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/** 검수 스캔 화면 — 회차를 골라 PDA·입력·카메라로 스캔하고, 결과·합계·상품 목록·상세를 보인다. */
class MainActivity : AppCompatActivity(), Scanner.받는화면 {
    companion object {
        const val COLOR_TEXT = 0xFFFFFFFF.toInt()
        /** 상세의 줄을 누르면 그 줄의 검수 수량을 묻고, 확정 뒤 상세를 다시 그린다. */
        fun rowClicked(row: Row, activity: MainActivity, dMap: TextView, dInsp: TextView, dDiff: TextView,
                       da: DetailAdapter, dEmpty: TextView, dList: RecyclerView, v: View) {
            activity.askQty(row.name, "${Repo.fmtBatch(row.batch)}차 · 매핑 ${row.mapping}", row.inspection) { n ->
                AskQtyCommit(row, n, activity)()
                ShowDetailReloadAction(row, dMap, activity, dInsp, dDiff, da, dEmpty, dList)()
            }
        }
        /** 상세를 지금 자료로 다시 그린다 — r이 든 상품을 다시 찾아 합계와 줄 목록을 바꾼다. */
        fun showDetailReload(r: Row, dMap: TextView, activity: MainActivity, dInsp: TextView, dDiff: TextView,
                             da: DetailAdapter, dEmpty: TextView, dList: RecyclerView) {
            val m = Repo.items(activity.batch).firstOrNull { i -> i.rows.any { it.key == r.key } }
            da.item = m
            dMap.text = "매핑 ${m?.mapping ?: 0}"
            dInsp.text = "검수 ${m?.inspection ?: 0}"
            dDiff.text = "남음 ${m?.remain ?: 0}"
            dEmpty.visibility = if (m == null) View.VISIBLE else View.GONE
            dList.visibility = if (m == null) View.GONE else View.VISIBLE
            da.notifyDataSetChanged()
        }
        private fun 회차글(b: String) = if (b == "ALL") "전체" else "${Repo.fmtBatch(b)}차"
    }
    var active: Row? = null
    var batch = "ALL"
    lateinit var banner: TextView
    private lateinit var scanBox: EditText
    private lateinit var search: EditText
    private lateinit var card: TextView
    private lateinit var batchBtn: Button
    private lateinit var metrics: LinearLayout
    private lateinit var unmapBar: TextView
    private val items = ItemAdapter()
    private val batchKeys = ArrayList<String>()
    private val ba = BatchAdapter()
    private var 이전: (() -> Unit)? = null

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        setContentView(R.layout.activity_main)
        Beeper.init()
        banner = findViewById(R.id.banner)
        scanBox = findViewById(R.id.scanBox)
        search = findViewById(R.id.search)
        card = findViewById(R.id.card)
        batchBtn = findViewById(R.id.batchBtn)
        metrics = findViewById(R.id.metricsRow)
        unmapBar = findViewById(R.id.unmapBar)
        findViewById<RecyclerView>(R.id.list).apply { layoutManager = LinearLayoutManager(this@MainActivity); adapter = items }
        scanBox.setOnEditorActionListener { _, _, _ -> 스캔처리(scanBox.text.toString(), Scanner.길_키보드); true }
        (scanBox.parent as ViewGroup).addView(Button(this).apply {
            text = "📷"; setBackgroundResource(R.drawable.btn_light)
            setOnClickListener { 카메라() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(t: CharSequence?, a: Int, b: Int, c: Int) {}
            override fun onTextChanged(t: CharSequence?, a: Int, b: Int, c: Int) {}
            override fun afterTextChanged(e: Editable?) = refresh()
        })
        // 카메라검색.이름찾기가 뒤로 찾는 현장 줄·속보 — 그날 현장 자료를 아직 받은 적이 없으면 받기 시작한다
        if (FloorRepo.dateKey.isEmpty()) FloorRepo.load(FloorRepo.todayKey()) {}
        카메라검색.붙이기(this, search)
        batchBtn.setOnClickListener { 회차창() }
        unmapBar.setOnClickListener { UnmapPopup.show(this, "미매핑 · 미검수", UnmappedSupplier(this), RefreshRowsHandler(this)) }
        // 초기화: 확인을 받은 뒤 회차의 검수를 모두 지운다
        findViewById<Button>(R.id.resetBtn).setOnClickListener {
            AlertDialog.Builder(this).setMessage("${회차글(batch)} 검수를 초기화할까요?")
                .setPositiveButton("초기화") { _, _ -> Repo.resetBatch(batch, ResetBatchFailHandler(this)) }
                .setNegativeButton("취소", null).show()
        }
        // 카드를 누르면 수량을 쳐서 정하고, 길게 누르면 확인 뒤 1개를 뺀다
        card.setOnClickListener {
            val r = active ?: return@setOnClickListener
            askQty(r.name, "매핑 ${r.mapping}", r.inspection) { n -> Repo.setInspection(r, n, ConfirmTypedFailHandler(this)) }
        }
        card.setOnLongClickListener {
            val r = active ?: return@setOnLongClickListener false
            AlertDialog.Builder(this).setMessage("${r.name}\n검수 ${r.inspection} → ${r.inspection - 1}")
                .setPositiveButton("1개 빼기") { _, _ -> Repo.setInspection(r, maxOf(0, r.inspection - 1), ConfirmDownFailHandler(this)) }
                .setNegativeButton("취소", null).show()
            true
        }
        // 변화 알림 사슬 — 앞 화면의 리스너 뒤에 이 화면의 갱신을 잇고, 회차 목록은 BatchRefresher가 맡는다
        이전 = Repo.onChanged
        val br = BatchRefresher({ 이전?.invoke(); refresh() }, Ref.LongRef().apply { element = -1 }, batchKeys, ba)
        Repo.onChanged = br
        br()
    }

    override fun onDestroy() {
        Repo.onChanged = 이전
        super.onDestroy()
    }

    override fun 스캔받음(code: String) = 스캔처리(code, Scanner.길_신호)

    fun beep(type: String) = Beeper.play(type)

    fun fail(m: String) {
        banner.visibility = View.VISIBLE
        banner.setBackgroundResource(R.drawable.bg_banner_err)
        banner.setTextColor(COLOR_TEXT)
        banner.text = m
        beep("error")
    }

    fun backToScan() {
        scanBox.setText("")
        scanBox.requestFocus()
    }

    fun showCard(r: Row) {
        active = r
        card.visibility = View.VISIBLE
        card.setBackgroundResource(if (r.done) R.drawable.bg_row_done else R.drawable.bg_card)
        card.text = "${r.name}\n${r.barcode} · ${회차글(r.batch)}\n매핑 ${r.mapping} · 검수 ${r.inspection} · 남음 ${r.remain}"
    }

    fun refresh() {
        // 중부 모드에는 「전체」가 없다 — 첫 회차로 연다
        if (batch == "ALL" && Repo.mode == "JOONGBU") batch = Repo.batches().firstOrNull() ?: batch
        batchBtn.text = "${회차글(batch)} ▾"
        metrics.removeAllViews()
        for ((k, v) in TotalsSummary(this)()) metrics.addView(TextView(this).apply {
            text = "$k\n${v ?: "-"}"; gravity = android.view.Gravity.CENTER; setTextColor(Ui.TEXT)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val u = 미매핑모음()
        val g = u.filter { it.차이수량 > 0 }
        val n = u.filter { it.검수차이 > 0 }
        unmapBar.text = "미매핑 ${g.size}줄 · ${RenderLabelGap(UnmapPopup.합(g))}\n미검수 ${n.size}줄 · ${RenderLabelInspection(UnmapPopup.합(n))}  ›"
        val q = search.text.toString().trim()
        items.list = Repo.items(batch).filter { q.isEmpty() || it.name.contains(q, true) || it.barcode.contains(q) }
        items.notifyDataSetChanged()
        active?.let { showCard(it) }
    }

    fun selectBatch(b: String) {
        batch = b
        active = null
        card.visibility = View.GONE
        banner.visibility = View.GONE
        refresh()
    }

    /** 미매핑·미검수가 남은 줄 — 차수 순으로 늘어놓은 뒤 차이수량 큰 순(같으면 배송 큰 순). */
    fun 미매핑모음(): Collection<UnmapPopup.UnmapRow> =
        Repo.rowsOf(batch).filter { it.shipping > it.mapping || it.mapping > it.inspection }.sortedWith(UnmapPopupByBatch())
            .map { UnmapPopup.UnmapRow(it.shipping, it.mapping, it.inspection, it.name, it.batch) }
            .sortedWith(ShippingThenComparator(DiffQuantityComparator()))

    /** 스캔 한 건 — 다른 길로 겹쳐 들어온 코드는 버리고, 결과는 ScanResultHandler가 그린다. */
    fun 스캔처리(code: String, 길: String, 알림: ((String, Boolean) -> Unit)? = null) {
        val c = code.trim()
        if (c.isEmpty() || !Scanner.받을까(c, 길)) return
        Repo.scan(c, batch, ScanResultHandler(알림, this, 길))
    }

    private fun 카메라() {
        BarcodeCamActivity.한번만 = false
        BarcodeCamActivity.수량정보 = ActiveConfigProvider(this)
        BarcodeCamActivity.합계정보 = TotalsSummary(this)
        BarcodeCamActivity.받는곳 = CameraScanHandler(this)
        startActivity(Intent(this, BarcodeCamActivity::class.java))
    }

    private fun 회차창() {
        val v = layoutInflater.inflate(R.layout.dialog_batch, null) as RecyclerView
        v.layoutManager = LinearLayoutManager(this)
        v.adapter = ba
        val d = AlertDialog.Builder(this).setTitle("회차 선택").setView(v).create()
        ba.pick = BatchPickHandler(d, this)
        d.show()
    }

    /** 수량 입력 창 — 비우고 확인하면 null을 넘긴다. */
    fun askQty(title: String, sub: String, now: Int, commit: (Int?) -> Unit) {
        val v = layoutInflater.inflate(R.layout.dialog_qty, null)
        val et = v.findViewById<EditText>(R.id.qInput)
        v.findViewById<TextView>(R.id.qTitle).text = title
        v.findViewById<TextView>(R.id.qSub).text = sub
        et.setText(now.toString()); et.selectAll()
        val d = AlertDialog.Builder(this).setView(v).create()
        v.findViewById<Button>(R.id.qOk).setOnClickListener { d.dismiss(); commit(et.text.toString().trim().toIntOrNull()) }
        v.findViewById<Button>(R.id.qCancel).setOnClickListener { d.dismiss() }
        d.show()
    }

    /** 상품 상세 — 줄마다 수량(rowClicked)·완료 표시, 아래 단추로 상품 전체 완료/취소. */
    private fun showDetail(item: Item) {
        val v = layoutInflater.inflate(R.layout.dialog_detail, null)
        val dMap = v.findViewById<TextView>(R.id.dMap)
        val dInsp = v.findViewById<TextView>(R.id.dInsp)
        val dDiff = v.findViewById<TextView>(R.id.dDiff)
        val dEmpty = v.findViewById<TextView>(R.id.dEmpty)
        val dList = v.findViewById<RecyclerView>(R.id.dList)
        val dBulk = v.findViewById<Button>(R.id.dBulk)
        v.findViewById<TextView>(R.id.dName).text = "${item.name}\n${item.barcode}"
        val da = DetailAdapter()
        dList.layoutManager = LinearLayoutManager(this)
        dList.adapter = da
        val d = AlertDialog.Builder(this).setView(v).create()
        val r0 = item.rows[0]
        val 다시 = ShowDetailReloadAction(r0, dMap, this, dInsp, dDiff, da, dEmpty, dList)
        da.누름 = { r -> MainActivityClickListener(r, this, dMap, dInsp, dDiff, da, dEmpty, dList) }
        da.완료 = { r -> Repo.setInspection(r, if (r.done) 0 else r.mapping, ShowDetailFailCallback(this)); 다시() }
        dBulk.text = "상품 전체 완료 / 취소"
        dBulk.setOnClickListener {
            da.item?.let { Repo.setItemInspection(it, if (it.done) 0 else it.mapping, ShowDetailFailHandler(this)) }
            다시()
        }
        v.findViewById<Button>(R.id.dClose).setOnClickListener { d.dismiss() }
        다시()
        d.show()
    }

    private class Holder(v: View) : RecyclerView.ViewHolder(v)

    /** 상품 목록 — 누르면 상세, 길게 누르면 상품 수량, 오른쪽 칸은 완료 뒤집기. */
    private inner class ItemAdapter : RecyclerView.Adapter<Holder>() {
        var list: List<Item> = emptyList()
        override fun onCreateViewHolder(p: ViewGroup, t: Int) = Holder(layoutInflater.inflate(R.layout.item_row, p, false))
        override fun getItemCount() = list.size
        override fun onBindViewHolder(h: Holder, i: Int) {
            val t = list[i]
            val v = h.itemView
            v.setBackgroundResource(if (t.done) R.drawable.bg_row_done else R.drawable.bg_row)
            v.findViewById<TextView>(R.id.rowName).text =
                "${t.name}\n${t.batchLabel} · 매핑 ${t.mapping} · 검수 ${t.inspection} · 남음 ${t.remain}"
            v.setOnClickListener { showDetail(t) }
            v.setOnLongClickListener { _ ->
                askQty(t.name, "매핑 ${t.mapping}", t.inspection) { n -> AskQtyItemCommit(t, n, this@MainActivity)() }
                true
            }
            v.findViewById<TextView>(R.id.rowDone).apply {
                text = if (t.done) "✔" else "○"
                setOnClickListener { Repo.setItemInspection(t, if (t.done) 0 else t.mapping, ToggleItemFailHandler(this@MainActivity)) }
            }
        }
    }

    /** 회차 목록(회차 선택 창) — 고르면 pick(BatchPickHandler). */
    class BatchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var keys: List<String> = emptyList()
        var pick: ((String) -> Unit)? = null
        fun submit(keys: List<String>) { this.keys = keys; notifyDataSetChanged() }
        override fun onCreateViewHolder(p: ViewGroup, t: Int): RecyclerView.ViewHolder =
            Holder(android.view.LayoutInflater.from(p.context).inflate(R.layout.item_batch, p, false))
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {
            val k = keys[i]
            val t = Repo.totals(k)
            h.itemView.findViewById<TextView>(R.id.bNum).text =
                "${회차글(k)}   검수 ${t.inspection} / 매핑 ${t.mapping}"
            h.itemView.findViewById<ProgressBar>(R.id.bBar).apply { max = maxOf(1, t.mapping); progress = t.inspection }
            h.itemView.setOnClickListener { pick?.invoke(k) }
        }
        override fun getItemCount(): Int = keys.size
    }

    /** 상세의 줄 목록 — 줄을 누르면 누름(MainActivityClickListener), 오른쪽 칸은 완료(줄 완료 뒤집기). */
    class DetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var item: Item? = null
        var 누름: ((Row) -> View.OnClickListener)? = null
        var 완료: ((Row) -> Unit)? = null
        override fun onCreateViewHolder(p: ViewGroup, t: Int): RecyclerView.ViewHolder =
            Holder(android.view.LayoutInflater.from(p.context).inflate(R.layout.item_detail, p, false))
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {
            val r = item!!.rows[i]
            h.itemView.setBackgroundResource(if (r.done) R.drawable.bg_row_done else R.drawable.bg_row)
            h.itemView.findViewById<TextView>(R.id.dRowA).text =
                "${Repo.fmtBatch(r.batch)}차 · 배송 ${r.shipping} · 매핑 ${r.mapping} · 검수 ${r.inspection}"
            h.itemView.setOnClickListener(누름?.invoke(r))
            h.itemView.findViewById<TextView>(R.id.dRowDone).apply {
                text = if (r.done) "✔" else "○"
                setOnClickListener { 완료?.invoke(r) }
            }
        }
        override fun getItemCount(): Int = item?.rows?.size ?: 0
    }
}
