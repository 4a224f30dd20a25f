/*
 * Builds a month-to-date table of daily volume and staffing. 받기시작 makes one Day per date from the
 * 1st to today and starts the ops and monthly damage reads. It then walks the days one at a time
 * through 다음: both reads for a day must land before 주문출고적기 records it and moves to the next day.
 * After the last day, 인원받기 reads personnel only for days that have rows, plus today, and redraws
 * after each one. Every callback carries the gen it started under, and a restart raises gen, so
 * answers from an older pass are dropped.
 */
package kr.normevia.b2b

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.Calendar
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

/** 이달의 날별 물량(주문·출고·줄), 조별 인원·연장, 수기 인원과 이달 파손 금액. */
class VolumeActivity : AppCompatActivity() {
    /**
     * 주문 stays at -1 until that day's order and shipping counts have both arrived, and draw skips
     * such days. When 수주 + 수석 is above 0, the hand-entered 수주, 수석 and 수연 replace the counted 인원
     * and 연장.
     */
    class Day(val key: String) {
        var 수주 = 0; var 수석 = 0; var 수연 = 0
        var 주문 = -1; var 출고 = 0; var 줄 = 0
        var 인원: IntArray? = null; var 출처 = ""; var 연장 = 0
    }
    val days = ArrayList<Day>()
    var gen = 0
    var 파손합 = 0.0
    lateinit var 안내: TextView
    lateinit var list: LinearLayout

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        val (top, body) = Pv.page(this, "물량 · 인원")
        안내 = Pv.tv(this, "", 14f, Color.WHITE); top.addView(안내)
        list = body
        받기시작()
    }

    /** 이달 1일부터 오늘까지 — 날마다 주문·출고를 차례로 받고, 다 받으면 인원을 받는다. */
    fun 받기시작() {
        // Raising gen makes every callback from an earlier pass, which still holds the old g,
        // return without touching days.
        val g = ++gen
        val 오늘 = FloorRepo.todayKey()
        val c = Pv.cal(오늘)
        days.clear(); 파손합 = 0.0
        // After the loop, c is left on today, so the damage path below uses today's year and
        // month; Calendar.MONTH counts from 0, hence the +1.
        for (d in 1..c[Calendar.DAY_OF_MONTH]) { c[Calendar.DAY_OF_MONTH] = d; days.add(Day(FloorRepo.keyOf(c))) }
        Repo.db.getReference("opsByDate").get().addOnSuccessListener(VolumeActivityLoadOps(g, this))
        Repo.db.getReference("damageMonth/%d_%02d".format(c[Calendar.YEAR], c[Calendar.MONTH] + 1)).get()
            .addOnSuccessListener(VolumeActivityLoadBoxes(g, this))
        // The queue is a copy, so popping it leaves days whole for draw and for the personnel
        // filter.
        다음(g, ArrayDeque(days), 오늘)
    }

    fun 다음(g: Int, 할것: ArrayDeque<Day>, 오늘: String) {
        val dy = 할것.removeFirst()
        // -1 means the value has not arrived yet; the two reads may finish in either order.
        val order = Ref.IntRef().apply { element = -1 }
        val ship = Ref.IntRef().apply { element = -1 }
        val 줄수 = Ref.IntRef()
        Repo.db.getReference("${Pv.속보}/${dy.key}").get()
            .addOnSuccessListener { VolumeActivityOrderCount(order, ship, g, this, 줄수, dy, 오늘, 할것)(dy.key, it) }
            .addOnFailureListener(VolumeActivityOrderFailure(order, ship, g, this, 줄수, dy, 오늘, 할것))
        Repo.db.getReference("inventoryByDate/${dy.key}").get()
            .addOnSuccessListener(VolumeActivityShipping(ship, 줄수, order, g, this, dy, 오늘, 할것))
    }

    fun 인원받기(g: Int, 할것: ArrayDeque<Day>) {
        draw()
        // Drawing before the pop refreshes the table after each personnel answer and once more
        // when the queue is empty.
        val dy = 할것.removeFirstOrNull() ?: return
        Repo.db.getReference("personnelByDate/${dy.key}/rows").get().addOnSuccessListener(VolumeActivityPersonnel(dy, g, this, 할것))
    }

    private fun 행(칸: List<Any>, bold: Boolean, click: () -> Unit = VolumeActivityNoop) = LinearLayout(this).apply {
        칸.forEachIndexed { i, t ->
            addView(Pv.tv(this@VolumeActivity, t.toString(), 12f, Ui.INK, bold), LinearLayout.LayoutParams(0, -2, if (i == 0) 1.6f else 1f))
        }
        setPadding(0, 12, 0, 12); setOnClickListener { click() }
    }

    fun draw() {
        안내.text = "이달 파손 ${Miipgo.쉼표(파손합.toInt())}원 · 날을 누르면 수기 인원"
        list.removeAllViews()
        list.addView(행(listOf("날짜", "주문", "출고", "줄", "주간", "석간", "기타", "연장분"), true))
        // One total per numeric column, in the same order as n.
        val 합 = IntArray(7)
        for (d in days) {
            if (d.주문 < 0) continue
            // 수기 인원이 있으면 그것, 없으면 출근 기록(또는 전일 명단)으로 센 인원
            val 수기 = d.수주 + d.수석 > 0
            val p = d.인원 ?: IntArray(3)
            // Example: manual 수주 5, 수석 3 and 수연 40 give the columns 5, 3, 0 and 40. With no manual
            // entry, the figures come from 인원 and 연장, and a missing 인원 counts as zeros.
            val n = intArrayOf(d.주문, d.출고, d.줄, if (수기) d.수주 else p[0], if (수기) d.수석 else p[1], if (수기) 0 else p[2],
                if (수기) d.수연 else d.연장)
            n.indices.forEach { 합[it] += n[it] }
            // The date cell is marked 수 for manual counts, otherwise with the first character of
            // 출처.
            val 표 = if (수기) "수" else d.출처.take(1)
            list.addView(행(listOf(Ui.날짜글(d.key) + 표) + n.toList(), false) { 수기입력(d) })
        }
        list.addView(행(listOf("합계") + 합.toList(), true))
    }

    fun 수기입력(d: Day) {
        val ets = listOf("주간" to d.수주, "석간" to d.수석, "연장분" to d.수연).map { (h, v) ->
            EditText(this).apply { hint = h; inputType = InputType.TYPE_CLASS_NUMBER; if (v > 0) setText("$v") }
        }
        AlertDialog.Builder(this).setTitle(Ui.날짜글(d.key) + " 수기 인원").setView(Pv.col(this).apply { ets.forEach { addView(it) } })
            .setPositiveButton("저장") { _, _ ->
                val v = ets.map { it.text.toString().toIntOrNull() ?: 0 }
                Repo.db.getReference("opsByDate/${d.key}").setValue(mapOf("opsDay" to v[0], "opsEve" to v[1], "opsOtMin" to v[2]))
                // Re-reads opsByDate under the current gen so the saved values reach the table.
                Repo.db.getReference("opsByDate").get().addOnSuccessListener(VolumeActivityLoadOps(gen, this))
            }.setNegativeButton("닫기", null).show()
    }

    companion object {
        /** 그날의 주문과 출고가 둘 다 오면(각각 -1에서 바뀌면) 적고 다음 날로; 마지막 날 뒤에는 인원을 받는다. */
        fun 주문출고적기(order: Ref.IntRef, ship: Ref.IntRef, g: Int, activity: VolumeActivity, 줄수: Ref.IntRef, dy: Day,
                          오늘: String, 할것: ArrayDeque<Day>) {
            // Example: order 12 arrives while ship is still -1, so this returns; when ship 30 then
            // arrives, both values and the row count are recorded and the next day starts.
            if (g != activity.gen || activity.isFinishing || order.element < 0 || ship.element < 0) return
            dy.주문 = order.element; dy.출고 = ship.element; dy.줄 = 줄수.element
            if (할것.isNotEmpty()) activity.다음(g, 할것, 오늘)
            // 인원은 출고 줄이 있는 날과 오늘만 받는다(쉬는 날을 전일 명단으로 채우지 않게)
            else activity.인원받기(g, ArrayDeque(activity.days.filter { it.줄 > 0 || it.key == 오늘 }))
        }
        fun 인원적기(g: Int, activity: VolumeActivity, dy: Day, 할것: ArrayDeque<Day>, a: Int, b: Int, c: Int, src: String,
                       ot: Int = 0) {
            if (g != activity.gen || activity.isFinishing) return
            // 인원 holds the three group counts in column order; after storing them, the chain goes
            // on to the next queued day.
            dy.인원 = intArrayOf(a, b, c); dy.출처 = src; dy.연장 = ot
            activity.인원받기(g, 할것)
        }
    }
}
