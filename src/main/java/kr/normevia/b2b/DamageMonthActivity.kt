package kr.normevia.b2b

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** 이달 파손(damageMonth/<yyyy_MM>) — 종류별 박스·금액 합계와 줄마다 단가. 단가가 없는 줄은
 *  여주 발주 단가표(yeojuByDate/<날짜>/items)에서 그날부터, 없으면 최근 날부터 찾아 적어 둔다. */
class DamageMonthActivity : AppCompatActivity() {
    data class 줄(val key: String, val date: String, val name: String, val barcode: String, val boxes: Int, val price: Double,
                 val priceFrom: String, val note: String, val at: Long, val raw: Map<String, Any?>)
    /** 그날 발주 품목 — 바코드 키 → {name, price, …}. */
    class 단가표(val items: Map<*, *>)
    class 찾음(val p: Double, val b: String, val day: String)
    var 줄들: List<줄> = emptyList()
    var 받음 = false
    var 통계모드 = false
    val 월: Calendar = Calendar.getInstance()
    private val 찾는중 = HashSet<String>()
    private var 건것: Pair<DatabaseReference, ValueEventListener>? = null
    private lateinit var 머리: TextView
    private lateinit var list: LinearLayout

    fun dbl(v: Any?): Double = (v as? Number)?.toDouble() ?: v?.toString()?.replace(",", "")?.toDoubleOrNull() ?: 0.0
    fun ym(): String = "%d_%02d".format(월[Calendar.YEAR], 월[Calendar.MONTH] + 1)
    private fun 원(v: Double) = Miipgo.쉼표(v.toInt())

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        val (top, body) = Pv.page(this, "이달 파손")
        머리 = Pv.tv(this, "", 15f, Color.WHITE, true).also { top.addView(it) }
        top.addView(Pv.bar(this, "◀ 전달" to { 이동(-1) }, "다음달 ▶" to { 이동(1) },
            "통계" to { if (통계모드) { 통계모드 = false; render() } else 통계() }))
        list = body
        이동(0)
    }

    override fun onDestroy() { 건것?.let { it.first.removeEventListener(it.second) }; super.onDestroy() }

    fun 이동(n: Int) {
        월.add(Calendar.MONTH, n)
        건것?.let { it.first.removeEventListener(it.second) }
        받음 = false; 줄들 = emptyList(); 통계모드 = false
        render()
        val r = Repo.db.getReference("damageMonth/${ym()}")
        건것 = r to r.addValueEventListener(DamageMonthValueListener(ym(), this))
    }

    fun render() {
        머리.text = "${월[Calendar.YEAR]}년 ${월[Calendar.MONTH] + 1}월 파손 ${줄들.size}건 · ${원(줄들.sumOf { it.boxes * it.price })}원"
        list.removeAllViews()
        if (!받음) { list.addView(Pv.tv(this, "불러오는 중…")); return }
        줄들.groupBy { it.raw["type"]?.toString() ?: "기타" }.forEach { (t, rs) ->
            list.addView(Pv.line(this, "$t ${rs.sumOf { it.boxes }}박스 · ${원(rs.sumOf { it.boxes * it.price })}원", Ui.PRIMARY_SOFT))
        }
        for (r in 줄들) {
            val 값 = if (r.price > 0) "${원(r.price)}원 = ${원(r.boxes * r.price)}원 (${Ui.날짜글(r.priceFrom)} 단가)" else "단가 없음"
            list.addView(Pv.line(this, "${Ui.날짜글(r.date)} ${r.name} · ${r.raw["type"] ?: ""}\n${r.boxes}박스 × $값" +
                (if (r.note.isEmpty()) "" else "\n${r.note}")))
            if (r.price <= 0) 값찾기(r)
        }
    }

    /** 상품별 합계(금액 큰 순) — 보는 동안은 새로 받아도 다시 그리지 않는다. */
    fun 통계() {
        통계모드 = true
        list.removeAllViews()
        줄들.groupBy { it.name }.entries.sortedByDescending { e -> e.value.sumOf { it.boxes * it.price } }.forEach { (n, rs) ->
            list.addView(Pv.line(this, "$n\n${rs.size}건 · ${rs.sumOf { it.boxes }}박스 · ${원(rs.sumOf { it.boxes * it.price })}원"))
        }
    }

    /** 단가를 찾아 줄에 적는다(찾은 바코드도, 줄에 없으면). 한 화면에서 한 줄은 한 번만 찾는다. */
    private fun 값찾기(r: 줄) {
        if (!찾는중.add(r.key)) return
        val ref = Repo.db.getReference("damageMonth/${ym()}/${r.key}")
        val 이름 = r.name.replace("[B2B]", "").trim().lowercase()
        findPriceNext(arrayListOf(r.date), this, { f ->
            val up = HashMap<String, Any?>()
            if (r.barcode.isEmpty() && f.b.isNotEmpty()) up["barcode"] = f.b
            if (f.p > 0) { up["price"] = f.p; up["priceFrom"] = f.day }
            if (up.isNotEmpty()) ref.updateChildren(up)
        }, Ref.ObjectRef<String>().apply { element = "" }, r.barcode, 이름, 0)
    }
}

private fun 단가표받기(day: String, then: (DamageMonthActivity.단가표) -> Unit) {
    Repo.db.getReference("yeojuByDate/$day/items").get()
        .addOnSuccessListener { then(DamageMonthActivity.단가표(it.value as? Map<*, *> ?: emptyMap<String, Any>())) }
}

/** 바코드(fallback)로, 없으면 이름(itemKey)으로 품목을 찾아 단가와 그 품목의 바코드를 돌려준다. */
fun lookupPrice(fallback: String, itemKey: String, activity: DamageMonthActivity, entry: DamageMonthActivity.단가표): DamageMonthActivity.찾음? {
    val bc = fallback.trim().lowercase()
    val hit = entry.items.entries.firstOrNull { bc.isNotEmpty() && it.key.toString().trim().lowercase() == bc }
        ?: entry.items.entries.firstOrNull { (it.value as? Map<*, *>)?.get("name")?.toString()?.replace("[B2B]", "")?.trim()?.lowercase() == itemKey }
        ?: return null
    return DamageMonthActivity.찾음(activity.dbl((hit.value as? Map<*, *>)?.get("price")), hit.key.toString().trim(), "")
}

/** 먼저 order의 날들을 차례로, 다 보면 단가표가 있는 나머지 날들을 최근 것부터(DamageMonthFilterCallback). */
fun findPriceNext(order: ArrayList<String>, activity: DamageMonthActivity, done: (DamageMonthActivity.찾음) -> Unit,
                  barcodeOnly: Ref.ObjectRef<String>, fallback: String, itemKey: String, index: Int) {
    if (index < order.size) {
        단가표받기(order[index], DamageMonthFirstPriceCallback(barcodeOnly, done, order, index, fallback, itemKey, activity))
        return
    }
    Repo.db.getReference("yeojuByDate").get().addOnSuccessListener { s ->
        DamageMonthFilterCallback(order, done, barcodeOnly, activity, fallback, itemKey)(
            s.children.mapNotNull { it.key }.sortedBy(FloorRepo::날짜순))
    }
}

/** 남은 날들을 차례로; 어디에도 없으면 단가 0과 처음 본 바코드로 끝낸다. */
fun findPriceRest(done: (DamageMonthActivity.찾음) -> Unit, barcodeOnly: Ref.ObjectRef<String>, activity: DamageMonthActivity,
                  fallback: String, itemKey: String, remaining: List<String>, index: Int) {
    if (index >= remaining.size) { done(DamageMonthActivity.찾음(0.0, barcodeOnly.element.ifEmpty { fallback }, "")); return }
    단가표받기(remaining[index], DamageMonthNextPriceCallback(done, remaining, index, fallback, itemKey, activity, barcodeOnly))
}
