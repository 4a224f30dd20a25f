package kr.normevia.b2b

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/** 미매핑·미검수 줄 창 — 탭(차이수량 / 검수차이)마다 차수별로 묶어 차이 큰 순(같으면 배송 큰 순)으로 보인다. */
object UnmapPopup {
    /**
     * Both gaps are computed on each read. Example: shipping 10, mapping 7, inspection 5 gives
     * 차이수량 3 and 검수차이 2.
     */
    open class 줄(val shipping: Int, val mapping: Int, val inspection: Int, val name: String = "", val batch: String = "") {
        val 차이수량 get() = shipping - mapping
        val 검수차이 get() = mapping - inspection
    }
    class UnmapRow(shipping: Int, mapping: Int, inspection: Int, name: String = "", batch: String = "") :
        줄(shipping, mapping, inspection, name, batch)

    /** 줄들의 배송·매핑·검수 합을 한 줄로. */
    fun 합(l: List<줄>) = 줄(l.sumOf { it.shipping }, l.sumOf { it.mapping }, l.sumOf { it.inspection })

    /** 줄들은 탭을 누를 때마다 다시 읽는다. 새로고침이 있으면 「↻」 단추로 줄을 다시 받고 지금 탭을 다시 그린다. */
    fun show(a: Activity, 제목: String, 줄들: () -> Collection<줄>, 새로고침: ((() -> Unit) -> Unit)? = null) {
        val d = a.resources.displayMetrics.density
        // Padding is 12dp converted to pixels; at density 2.0 that is 24px.
        val p = (12 * d).toInt()
        val box = LinearLayout(a).apply { orientation = LinearLayout.VERTICAL; setPadding(p, p, p, p) }
        val tabs = LinearLayout(a)
        val 합계 = TextView(a).apply { setTextColor(Ui.MUTED); setPadding(0, p / 2, 0, p / 2) }
        val list = LinearLayout(a).apply { orientation = LinearLayout.VERTICAL }
        val 머리줄 = LinearLayout(a)
        머리줄.addView(TextView(a).apply { text = 제목; textSize = 18f; setTypeface(null, Typeface.BOLD); setTextColor(Ui.INK) },
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        box.addView(머리줄)
        box.addView(tabs)
        box.addView(합계)
        // The list scrolls inside a fixed 420dp height; -1 is MATCH_PARENT width.
        box.addView(ScrollView(a).apply { addView(list) }, LinearLayout.LayoutParams(-1, (420 * d).toInt()))
        val 탭 = listOf("미매핑 (배송−매핑)" to UnmapPopupSummary, "미검수 (매핑−검수)" to UnmapLabelInspection).mapIndexed { i, (t, 글) ->
            Button(a).apply {
                text = t; isAllCaps = false
                @Suppress("UNCHECKED_CAST")
                setOnClickListener(UnmapPopupButtonClick(글 as (Any?) -> Any?, this, 줄들, i == 1, 합계, list, a, d))
                tabs.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        if (새로고침 != null) 머리줄.addView(Button(a).apply {
            text = "↻"
            // The button stays disabled until the refresh callback runs, then the selected tab is
            // redrawn with the new lines.
            setOnClickListener { isEnabled = false; 새로고침 { isEnabled = true; 탭.first { it.isSelected }.performClick() } }
        })
        AlertDialog.Builder(a).setView(box).setPositiveButton("닫기", null).show()
        // The first tab is clicked after show so that one tab is selected and the list is filled.
        탭[0].performClick()
    }

    /** 탭 단추 — flag면 검수차이, 아니면 차이수량이 남은 줄만 차수별로 묶어 그린다. callback은 줄 한 줄의 글. */
    fun handleButtonClick(callback: (Any?) -> Any?, button: Button, action: () -> Any?, flag: Boolean, label: TextView,
                          layout: LinearLayout, activity: Activity, scale: Float, v: View) {
        // Every child of the tab row must be a Button, or this cast throws.
        val 탭줄 = button.parent as ViewGroup
        val 단추들 = (0 until 탭줄.childCount).map { 탭줄.getChildAt(it) as Button }
        단추들.forEach { it.isSelected = it == button }
        Ui.paintTabs(scale, 단추들) { 단추들[it] == button }
        // Only lines with a positive gap are kept; zero or negative gaps are dropped.
        val 줄들 = (action() as Collection<*>).filterIsInstance<줄>().filter { (if (flag) it.검수차이 else it.차이수량) > 0 }
        label.text = "${줄들.size}줄 · " + (if (flag) UnmapLabelInspection else UnmapLabelGap)(합(줄들))
        layout.removeAllViews()
        val 비교 = UnmapPopupThenByShipping(if (flag) UnmapPopupByInspectionDiff() else UnmapPopupByDiffQty())
        // Grouping uses the formatted batch, so raw batches that format alike share one section.
        for ((k, g) in 줄들.groupBy { Repo.fmtBatch(it.batch) }.entries.sortedWith(UnmapPopupByBatchKey())) {
            val 몸 = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            val 머리 = Button(activity).apply { isAllCaps = false; setBackgroundResource(R.drawable.bg_section) }
            layout.addView(머리)
            layout.addView(몸)
            val 정렬 = g.sortedWith(비교)
            // Each section gets its own flag starting false; the click below flips it, so sections
            // open expanded.
            머리.setOnClickListener(UnmapPopupItemClick(몸, Ref.BooleanRef(), activity, scale, 정렬,
                정렬.sumOf { if (flag) it.검수차이 else it.차이수량 }, callback, 머리, if (k.isEmpty()) "차수 없음" else "${k}차"))
            머리.performClick()
        }
    }

    /** 차수 머리 단추 — 누를 때마다 그 차수의 줄들을 펼치고 접는다(done = 펼침). */
    fun handleItemClick(layout: LinearLayout, done: Ref.BooleanRef, activity: Activity, scale: Float, list: List<*>,
                        s: Int, callback: (Any?) -> Any?, button: Button, text: String, v: View) {
        done.element = !done.element
        button.text = "$text · ${list.size}줄 · 차이 $s ${if (done.element) "▲" else "▼"}"
        layout.removeAllViews()
        // When collapsed, the body is left empty.
        if (done.element) for (r in list) layout.addView(TextView(activity).apply {
            this.text = "${(r as 줄).name}\n${callback(r)}"
            setTextColor(Ui.TEXT)
            setPadding((12 * scale).toInt(), (6 * scale).toInt(), 0, (6 * scale).toInt())
        })
    }
}
