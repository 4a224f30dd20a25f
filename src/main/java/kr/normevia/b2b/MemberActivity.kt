package kr.normevia.b2b

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** 배송처 배분 — 주문(속보)과 매핑이 어긋난 줄을 배송처마다 배송·매핑으로 나눠 적는다(destAlloc/<날짜>). */
class MemberActivity : AppCompatActivity(), ValueEventListener {
    /** 배분 창의 줄 수량(배송·매핑)과 입력 합계. */
    class Qty(val 배송: Int, val 매핑: Int) { var shp = 0; var map = 0 }
    /** 미납 = 같은 배치 배송처들의 주문 합 − 매핑. */
    class Fix(val 배분됨: Boolean, val batch: String, val 미납: Int, val row: FloorRepo.Row, val 주문: Map<String, Int>)
    var date = ""
    private var 배분: DataSnapshot? = null
    private lateinit var list: LinearLayout
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    /** 자료 키로 — 쓸 수 없는 글자(. # $ [ ] /)는 '_'. */
    fun k(s: String): String = s.replace(Regex("[.#$\\[\\]/]"), "_")

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        date = FloorRepo.dateKey.ifEmpty { FloorRepo.todayKey() }
        FloorRepo.load(date) { if (!isFinishing) Repo.db.getReference("destAlloc/$date").addValueEventListener(this) }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.BG) }
        root.addView(TextView(this).apply {
            setBackgroundColor(Ui.PRIMARY_DARK); setPadding(dp(14), dp(10), dp(14), dp(10)); Ui.날짜안내(this, "배송처 배분")
        })
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(10), dp(6), dp(10), dp(6)) }
        root.addView(ScrollView(this).apply { addView(list) }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
    }

    override fun onDestroy() {
        Repo.db.getReference("destAlloc/$date").removeEventListener(this)
        super.onDestroy()
    }

    override fun onDataChange(s: DataSnapshot) { 배분 = s; draw() }
    override fun onCancelled(e: DatabaseError) {}

    /** 줄의 배송처별 주문 — 같은 배치 명단에 있는 속보 배송처(바코드나 이름이 같은 상품). */
    private fun 주문(r: FloorRepo.Row): Map<String, Int> = FloorRepo.주문들(r).entries.associate { it.key.name to it.value }

    private fun 적힌(r: FloorRepo.Row) = 배분?.child(k("${r.batch}|${r.barcode.ifEmpty { r.name }}"))

    private fun draw() {
        list.removeAllViews()
        FloorRepo.rows.values.mapNotNull { r ->
            val o = 주문(r)
            val 미납 = o.values.sum() - r.mapping
            if (o.isEmpty() || 미납 <= 0) null else Fix(적힌(r)?.exists() == true, Repo.fmtBatch(r.batch), 미납, r, o)
        }.sortedWith(FixUnpaidComparator(FixBatchComparator(FixAllocatedComparator()))).forEach { f ->
            val r = f.row
            val 몫 = 적힌(r)!!.children.associate { it.child("dest").value.toString() to Repo.num(it.child("map").value) }
            list.addView(TextView(this).apply {
                text = "${f.batch}번 · ${r.name}\n주문 ${f.주문.values.sum()} · 배송 ${r.shipping} · 매핑 ${r.mapping} · 미납 ${f.미납}" +
                    if (f.배분됨) "\n✓ " + 몫.entries.sortedWith(RowAllocValueDescComparator()).joinToString(" · ") { "${it.key} ${it.value}" } else ""
                setTextColor(if (f.배분됨) Ui.MUTED else Ui.INK); textSize = 14f
                setBackgroundResource(R.drawable.bg_card); setPadding(dp(12), dp(10), dp(12), dp(10))
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6) }
                setOnClickListener { openAlloc(f) }
            })
        }
    }

    /** 배분 창 — 배송처(주문 많은 순)마다 배송·매핑 칸, 합계는 줄 수량과 견준다. */
    private fun openAlloc(f: Fix) {
        val r = f.row
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(18), dp(14), dp(18), 0) }
        box.addView(TextView(this).apply {
            text = "${f.batch}번 · ${r.name}\n배송처(주문) · 배송 · 매핑"; setTextColor(Ui.INK); setTypeface(null, Typeface.BOLD)
        })
        val inputs = ArrayList<Triple<String, EditText, EditText>>()
        for ((dest, n) in f.주문.entries.sortedWith(AllocDialogDescComparator())) {
            val old = 적힌(r)?.child(k(dest))
            val line = LinearLayout(this)
            line.addView(TextView(this).apply { text = "$dest ($n)"; setTextColor(Ui.TEXT) }, LinearLayout.LayoutParams(0, -2, 1f))
            val ets = listOf("shp", "map").map { c ->
                EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER; setText((old?.child(c)?.value ?: n).toString()) }
                    .also { line.addView(it, LinearLayout.LayoutParams(dp(64), -2)) }
            }
            inputs.add(Triple(dest, ets[0], ets[1]))
            box.addView(line)
        }
        val qty = Qty(r.shipping, r.mapping)
        val sumTv = TextView(this).apply { setPadding(0, dp(8), 0, 0) }
        box.addView(sumTv)
        val w = AllocRecalcWatcher(inputs, sumTv, qty)
        inputs.forEach { it.second.addTextChangedListener(w); it.third.addTextChangedListener(w) }
        allocDialogRecalc(inputs, sumTv, qty)
        val dlg = AlertDialog.Builder(this).setView(ScrollView(this).apply { addView(box) })
            .setPositiveButton("저장", null).setNegativeButton("취소", null).show()
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(AllocSaveClickListener(inputs, qty, this, r.batch, r.barcode, dlg, r.name))
    }

    companion object {
        fun allocDialogRecalc(inputs: ArrayList<Triple<String, EditText, EditText>>, sumTv: TextView, sum: Qty) {
            sum.shp = inputs.sumOf { it.second.text.toString().toIntOrNull() ?: 0 }
            sum.map = inputs.sumOf { it.third.text.toString().toIntOrNull() ?: 0 }
            sumTv.text = "합계 배송 ${sum.shp} / ${sum.배송} · 매핑 ${sum.map} / ${sum.매핑}"
            sumTv.setTextColor(if (sum.shp == sum.배송 && sum.map == sum.매핑) Ui.MUTED else 0xFFDC2626.toInt())
        }
        /** 합계가 줄 수량과 다르면 한 번 묻고 저장한다. */
        fun allocSave(inputs: ArrayList<Triple<String, EditText, EditText>>, qty: Qty, activity: MemberActivity, batch: String,
                      bc0: String, dialog: AlertDialog, name: String, v: View) {
            val save = AllocSaveAction(inputs, activity, batch, bc0, dialog, name)
            if (qty.shp == qty.배송 && qty.map == qty.매핑) save()
            else AlertDialog.Builder(v.context).setMessage("합계가 줄(배송 ${qty.배송} · 매핑 ${qty.매핑})과 다릅니다. 그대로 저장할까요?")
                .setPositiveButton("저장") { _, _ -> save() }.setNegativeButton("취소", null).show()
        }
        /** 여주 몫 — 줄마다 배분에서 여주 센터(속보 center) 배송처의 배송 합과 그중 빠진 수(배송−매핑), 키는 Repo.몫키. */
        fun 여주몫들(s: DataSnapshot): Map<String, Repo.여주몫> {
            val ys = FloorRepo.brk.filter { "여주" in it.center }.map { FloorRepo.nameKey(it.dest) }.toSet()
            val m = HashMap<String, Repo.여주몫>()
            for (c in s.children) {
                val y = c.children.filter { FloorRepo.nameKey(it.child("dest").value.toString()) in ys }
                if (y.isEmpty()) continue
                val shp = y.sumOf { Repo.num(it.child("shp").value) }
                val (bt, bc) = c.key.orEmpty().split("|", limit = 2) + ""
                m[Repo.몫키(bc, bt)] = Repo.여주몫(shp - y.sumOf { Repo.num(it.child("map").value) }, shp)
            }
            return m
        }
    }
}
