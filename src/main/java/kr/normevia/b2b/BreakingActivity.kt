package kr.normevia.b2b

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot

/** 속보 — 작업일의 배차 명단(memberByDate)을 배치별로; 그날 명단이 없으면 오늘 것으로(DayLoadHandler). */
class BreakingActivity : AppCompatActivity() {
    lateinit var box: LinearLayout

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        val d = resources.displayMetrics.density
        box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding((12 * d).toInt(), (10 * d).toInt(), (12 * d).toInt(), (10 * d).toInt()) }
        box.addView(TextView(this).apply { text = "불러오는 중…"; setTextColor(Ui.MUTED) })
        setContentView(ScrollView(this).apply { setBackgroundColor(Ui.BG); addView(box) })
        val today = FloorRepo.todayKey()
        val workKey = FloorRepo.dateKey.ifEmpty { today }
        Repo.db.getReference("memberByDate/$workKey").get().addOnSuccessListener(DayLoadHandler(workKey, today, this))
    }
}

/** 한 날치 명단을 배치 순으로(K 배차는 따로, 같은 번호면 뒤에) 그린다 — 이름 있는 사람이 없으면 명단이 없다고 적고 false. */
fun apply(activity: BreakingActivity, s: DataSnapshot): Boolean {
    val l = s.children.mapNotNull { c ->
        val b = c.child("batch").value?.toString().orEmpty().trim()
        c.child("name").value?.toString()?.let { (if (b.uppercase().startsWith("K")) "K" else "") + Repo.fmtBatch(b) to it.replace("[B2B]", "").trim() }
    }
    if (l.isEmpty()) { (activity.box.getChildAt(0) as TextView).text = "배차 명단이 없습니다"; return false }
    val box = activity.box
    box.removeAllViews()
    box.addView(TextView(activity).apply {
        text = "📢 속보 · ${Ui.날짜글(s.key.orEmpty())} · ${l.size}곳"; textSize = 18f; setTextColor(Ui.INK); setTypeface(null, Typeface.BOLD)
    })
    l.groupBy({ it.first }, { it.second }).entries.sortedWith(compareBy({ Repo.fmtBatch(it.key).toIntOrNull() ?: Int.MAX_VALUE }, { it.key })).forEach { (b, names) ->
        box.addView(TextView(activity).apply {
            text = "${b}배치 · ${names.size}곳\n${names.sorted().joinToString(", ")}"; textSize = 14f; setTextColor(Ui.TEXT)
            setBackgroundColor(Color.WHITE); setPadding(16, 12, 16, 12)
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = 12 }
        })
    }
    return true
}
