package kr.normevia.b2b

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.Calendar

/** 진행 로그 — 그날 남은 양의 기록(progLog)과 그 줄들로 잰 예상 완료 시각, 그날 인원. */
class ProgLogActivity : AppCompatActivity() {
    class 줄(val at: Long, val rw: Int = -1, val up: Long = 0, val sig: Int = 0)
    val cal: Calendar = Calendar.getInstance()
    var 인원 = 0
    var 인원출처 = ""
    var 줄들: List<줄> = emptyList()
    var 보정 = 1.0
    lateinit var 날짜: TextView
    lateinit var 예상: TextView
    lateinit var list: LinearLayout
    private val 건것 = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        intent.getStringExtra("date")?.let { cal.timeInMillis = Pv.cal(it).timeInMillis }
        val (top, body) = Pv.page(this, "진행 로그")
        날짜 = Pv.tv(this, "", 14f, Color.WHITE); 예상 = Pv.tv(this, "", 20f, Color.WHITE, true)
        top.addView(Pv.bar(this, "◀ 전날" to { cal.add(Calendar.DATE, -1); attach() }, "다음날 ▶" to { cal.add(Calendar.DATE, 1); attach() }))
        top.addView(날짜); top.addView(예상)
        list = body
        attach()
    }

    override fun onDestroy() { Pv.unwatch(건것); super.onDestroy() }

    /** 보는 날짜의 로그·인원·보정 비율을 새로 받는다. 늦게 온 앞 날짜의 결과는 처리기들이 버린다. */
    fun attach() {
        Pv.unwatch(건것)
        val key = FloorRepo.keyOf(cal)
        인원 = 0; 인원출처 = ""; 줄들 = emptyList(); 보정 = 1.0
        Pv.watch(건것, "progLog/$key") { s ->
            줄들 = s.children.map { r ->
                줄((r.child("at").value as? Number)?.toLong() ?: 0L, (r.child("rw").value as? Number)?.toInt() ?: -1,
                    (r.child("up").value as? Number)?.toLong() ?: 0L, Repo.num(r.child("sig").value))
            }.sortedWith(LogRowAtComparator())
            render()
        }
        val y = (cal.clone() as Calendar).apply { add(Calendar.DATE, -1) }
        Repo.db.getReference("personnelByDate/$key/rows").get().addOnSuccessListener(ProgLogAttachSnapshotHandler(this, key, FloorRepo.keyOf(y)))
        진행계산.보정읽기(key) { if (!isFinishing && FloorRepo.keyOf(cal) == key) { 보정 = it; render() } }
        render()
    }

    fun render() {
        날짜.text = Ui.날짜글(FloorRepo.keyOf(cal)) + (if (인원 > 0) " · 인원 ${인원}명($인원출처)" else "")
        val r = 진행계산.계산(줄들.map { 진행계산.점(it.at, it.rw, it.up, it.sig) })
        예상.text = when {
            r == null -> "예상 완료: 기록이 모자랍니다"
            r.분 < 0 -> "예상 완료: 남은 양이 줄지 않습니다"
            else -> 진행계산.끝분(r.at, r.분 * 보정)?.let { "예상 완료 ${진행계산.분글(it)} · 남은 ${r.rw}" } ?: "예상 완료: 오늘 안에 못 끝남"
        }
        list.removeAllViews()
        줄들.asReversed().forEach { list.addView(Pv.line(this, "${진행계산.분글(진행계산.그날분(it.at))}   남은 ${it.rw}")) }
    }
}

/** 그날 명단(rows)의 서로 다른 이름 수 — 빈 이름은 세지 않는다. */
fun 이름수(s: DataSnapshot): Int =
    s.children.mapNotNull { it.child("name").value?.toString()?.trim()?.ifEmpty { null } }.distinct().size
