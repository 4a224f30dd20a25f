package kr.normevia.b2b

import android.os.SystemClock
import com.google.firebase.database.DataSnapshot
import java.util.Calendar
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref

/** 현장 자료 — 배차 명단, 속보, 출고준비, 대량·도크 표시, 배송처 검수. */
object FloorRepo {
    data class Row(val key: String, val name: String, val barcode: String, val batch: String,
                   val shipping: Int, val mapping: Int, val inspection: Int)
    data class Brk(val dest: String, val prodName: String, val barcode: String, val orderCount: Int,
                   val company: String, val path: String, val center: String) {
        /** 이 속보 줄이 현장 줄의 상품인가 — 바코드나 이름이 같으면. */
        fun 같은상품(r: Row) = barcode == r.barcode.trim() || prodName == r.name.trim()
    }
    data class Member(val nameKey: String, val name: String, val code: String, val batch: Int, val k: Boolean) {
        /** 배차 표기 — K 배차면 앞에 K. */
        val raw get() = (if (k) "K" else "") + batch
    }
    data class DestSum(val member: Member, val ship: Int)
    class Totals(val raw: String)

    var gen = 0
    var dateKey = ""
    var 표시날짜 = ""
    /** 대량·도크 표시 — Miipgo.dmgKeyOf(이름, 바코드, 배치) → 1|2|3 (stockMarks/<날짜>). */
    var marks: Map<String, Int> = emptyMap()
        internal set
    val rows = HashMap<String, Row>()
    var brk: List<Brk> = emptyList()
        private set
    var brkFor = ""
    var brkKey = ""
    /** 배송처 검수 — 줄 키 → (배송처 nameKey → 검수 수). */
    val destInsp = HashMap<String, Map<String, Int>>()

    var mode = "unm"
        private set
    var members: Map<String, Member> = emptyMap()
        private set
    /** 출고준비 — "$raw|$nameKey" → true (readyByDate/<날짜>/<raw>/<nameKey>). */
    var ready: Map<String, Boolean> = emptyMap()
        private set
    fun isReady(raw: String, nameKey: String) = ready["$raw|$nameKey"] == true

    /** 그날 현장 자료를 한 번에 받는다(모드·출고준비·배차명단·속보·배송처검수·대량도크·재고); 끝나면 done. */
    fun load(key: String, done: (Throwable?) -> Unit) {
        val myGen = ++gen
        dateKey = key
        val todo: Set<String> = hashSetOf("모드", "출고준비", "배차내역", "속보", "배송처검수", "대량·도크", "재고")
        val finished = Ref.BooleanRef()
        val err = Ref.ObjectRef<Throwable?>()
        val myMark = Any()
        val lateMark = Any()
        fun ref(p: String) = Repo.db.getReference("$p/$key").get()
        ref("floorMode").addOnSuccessListener(LoadModeListener(myGen, todo, finished, myMark, key, done, err, lateMark))
        ref("readyByDate").addOnSuccessListener(LoadReadyListener(myGen, todo, finished, myMark, key, done, err, lateMark))
        ref("memberByDate").addOnSuccessListener(LoadMembersListener(myGen, key, todo, finished, myMark, done, err, lateMark))
        ref("breakingByDate").addOnSuccessListener { LoadBrkListener(myGen, key, todo, finished, myMark, done, err, lateMark)(key, it) }
            .addOnFailureListener(LoadErrorListener(err, myGen, todo, finished, myMark, key, done, lateMark))
        ref("destInspByDate").addOnSuccessListener(LoadDestInspListener(myGen, todo, finished, myMark, key, done, err, lateMark))
        ref("stockMarks").addOnSuccessListener(LoadStockListener(myGen, todo, finished, myMark, key, done, err, lateMark))
        // 재고 줄은 Repo에서 — 아직 안 받았으면 받은 뒤에 가져온다
        val 재고 = LoadStockRetry(myGen, todo, finished, myMark, key, done, err, lateMark)
        if (Repo.invReady) 재고() else Repo.refreshRows(재고)
        // 다 안 와도 8초면 끝낸다(빠진 단계는 오류로)
        Repo.main.postAtTime({
            if (myGen == gen && !finished.element) { finished.element = true; done(err.element ?: TimeoutException(todo.joinToString())) }
        }, myMark, SystemClock.uptimeMillis() + 8000)
    }

    fun todayKey(): String = keyOf(Calendar.getInstance())
    fun keyOf(c: Calendar): String = "${c.get(Calendar.YEAR)}_${c.get(Calendar.MONTH) + 1}_${c.get(Calendar.DAY_OF_MONTH)}"
    /** 날짜 키를 날짜 순서대로 비교할 수 있는 수로("2026_12_3" → 20261203). */
    fun 날짜순(key: String): Long = key.split("_").fold(0L) { a, p -> a * 100 + (p.toLongOrNull() ?: 0) }

    /** 전 근무일 — 하루씩 거슬러 일요일은 건너뛴다. */
    fun prevWorkKey(key: String): String {
        val p = key.split("_").map { it.toInt() }
        val c = Calendar.getInstance().apply { set(p[0], p[1] - 1, p[2]) }
        do c.add(Calendar.DAY_OF_MONTH, -1) while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        return keyOf(c)
    }

    /** 배송처 이름 → 자료 키([B2B]·공백·쓸 수 없는 글자 뺌). */
    fun nameKey(name: String): String = name.replace("[B2B]", "").replace(이름뺄글자, "")
    private val 이름뺄글자 = Regex("[\\s.#$\\[\\]/]")

    fun marksOf(s: DataSnapshot): Map<String, Int> = s.children.associate { it.key.orEmpty() to Repo.num(it.value) }
    fun setMarks(m: Map<String, Int>) { marks = m }
    fun setBrk(l: List<Brk>) { brk = l }
    fun setMembers(m: Map<String, Member>) { members = m }
    fun setMode(m: String) { mode = m }
    fun setDestInsp(m: Map<String, Map<String, Int>>) { destInsp.clear(); destInsp.putAll(m) }

    fun snapToReady(s: DataSnapshot): Map<String, Boolean> {
        val m = HashMap<String, Boolean>()
        s.children.forEach { b -> b.children.forEach { if (it.value == true) m["${b.key}|${it.key}"] = true } }
        return m
    }
    fun setReady(m: Map<String, Boolean>) { ready = m }
    fun setReady(raw: String, nameKey: String, ready: Boolean) {
        Repo.db.getReference("readyByDate/$dateKey/$raw/$nameKey").setValue(if (ready) true else null)
    }
    fun reloadReady(done: () -> Unit) {
        Repo.db.getReference("readyByDate/$dateKey").get().addOnSuccessListener(ReloadReadyListener(done))
    }

    /** Repo의 줄을 현장 줄로 옮겨 받는다. */
    fun pullRows() {
        rows.clear()
        Repo.rows.values.forEach { rows[it.key] = Repo.floorRow(it) }
    }

    /** 한 단계가 왔다 — 다 오면 표시 날짜로 삼고 대량·도크 감시를 건 뒤 done 한 번; 끝난 뒤 온 것은 모아 다시 그린다. */
    fun loadOne(myGen: Int, todo: Set<String>, finished: Ref.BooleanRef, myMark: Any, key: String,
                done: (Throwable?) -> Unit, err: Ref.ObjectRef<Throwable?>, lateMark: Any, step: String) {
        (todo as MutableSet<String>).remove(step)
        if (myGen != gen) return
        if (finished.element) {
            Repo.main.removeCallbacksAndMessages(lateMark)
            Repo.main.postAtTime({ Repo.화면갱신() }, lateMark, SystemClock.uptimeMillis() + 300)
            return
        }
        if (todo.isNotEmpty()) return
        finished.element = true
        Repo.main.removeCallbacksAndMessages(myMark)
        if (표시날짜 != key) { 표시날짜 = key; Repo.db.getReference("stockMarks/$key").addValueEventListener(WatchMarksListener(key)) }
        done(err.element)
    }

    /**
     * 검수 delta를 줄의 배송처들에 나눠 적는다(SyncDestInspHandler) — 할당은 같은 배치 배송처의 속보 주문수,
     * destKey가 있으면 그 배송처에만, 합계는 줄의 매핑을 넘지 않게.
     */
    /** 줄의 배차에 든 배송처별 주문 수(속보에서) — 배송처 검수와 배분이 나누는 몫. */
    fun 주문들(r: Row): Map<Member, Int> {
        val m = LinkedHashMap<Member, Int>()
        for (b in brk) {
            val mb = members[nameKey(b.dest)] ?: continue
            if (mb.batch.toString() == Repo.fmtBatch(r.batch) && b.같은상품(r)) m[mb] = (m[mb] ?: 0) + b.orderCount
        }
        return m
    }

    fun syncDestInsp(rowKey: String, row: Row?, delta: Int, destKey: String?) {
        val alloc = LinkedHashMap<String, Int>()
        if (row != null) 주문들(row).forEach { (m, n) -> alloc[m.nameKey] = n }
        val order = if (destKey != null) arrayListOf(destKey) else ArrayList(alloc.keys)
        if (order.isEmpty()) return
        Repo.db.getReference("destInspByDate/$dateKey/$rowKey")
            .runTransaction(SyncDestInspHandler(delta, row?.mapping ?: 0, order, alloc, dateKey, rowKey))
    }
}
