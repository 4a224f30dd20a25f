package kr.normevia.b2b

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** 앱 자료 창고 — 데이터베이스, 그날의 줄, 검수 쓰기, 로그인. */
object Repo {
    val db: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    val main = Handler(Looper.getMainLooper())
    /** init 을 마쳤는지 — Updater.check 는 이것을 보고 돈다. */
    var ready = false
    var worker = ""
        private set
    var role = "general"
        private set
    var mode = ""
    var dateKey = ""
    val rows = HashMap<String, Row>()
    var invReady = false
    var dataVersion = 0L
    var destKey = ""
    var 미반영 = 0
    var 연결 = false
    var 붙은때 = 0L
    var 끊긴때 = 0L
    val boxMap = HashMap<String, String>()
    val workers = HashMap<String, Pair<String, Boolean>>()
    var 작업상품: Map<String, String> = HashMap()
    val yeojuBase = HashSet<String>()
    val yeojuAdd = HashSet<String>()
    val yeojuExcl = HashSet<String>()
    val yeojuExclKeys = HashSet<String>()
    val yeojuBcBase = ArrayList<Triple<String, String, String>>()
    val yeojuBcAdd = ArrayList<Triple<String, String, String>>()
    var 여주일: Map<*, *>? = null
    var 여주일바코드: Set<String>? = null
    var 여주일이름: Set<String>? = null
    var 여주일수량표: Map<String, Any?>? = null
    var 여주일받음 = false
    var 자료세대 = 0L
    var 속보날짜 = ""
    /** 그날(없으면 전 근무일) 속보 — 상품별 경로(DC/TC)·업체·주문수, Miipgo.보고문 의 brk. */
    var 속보: List<Miipgo.Brk> = emptyList()
    var lastAccountTimeout = false
    val DEFAULT_WORKERS: List<String> = emptyList()
    val OPEN_ACCOUNTS: Set<String> = emptySet()

    /** 계정 서버 주소 — 시스템 설정 b2b.account 가 있으면 그 주소로. */
    val ACCOUNT_URL: String get() = System.getProperty("b2b.account") ?: "https://push-server.example/.netlify/functions/account"

    data class Account(val name: String, val pw: String, val role: String)
    data class ShipRow(val batch: String, val map: Int, val ship: Int)
    class 여주몫(val diff: Int, val ship: Int)
    enum class BatchState { OPEN, DONE }

    // 그날 자료를 받는 세대 — 날짜를 다시 받으면 올라가고, 지난 세대의 응답은 버린다.
    private var 세대 = 0L
    private var 델타: Pair<DatabaseReference, DeltaChildListener>? = null
    private var 여주이름 = emptySet<String>()
    private var 여주바코드 = emptySet<String>()

    /** 앱 준비 — 크래시 기록, 여주 표, 연결·작업자·박스맵 감시, 오늘 자료. 두 번째부터는 줄만 새로 받는다. */
    fun init(ctx: Context) {
        if (ready) { refreshRows(RepoRefreshRowsDone); return }
        ready = true
        val app = ctx.applicationContext
        // 죽을 때 원인을 남겨 두면 다음 스플래시가 한 번 보여 준다
        val 앞처리 = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            app.getSharedPreferences("b2b", Context.MODE_PRIVATE).edit()
                .putString("lastCrash", "$e\n" + e.stackTrace.take(15).joinToString("\n", transform = StackTraceLine)).commit()
            앞처리?.uncaughtException(t, e)
        }
        app.resources.openRawResource(R.raw.yeoju_names).bufferedReader().useLines { it.forEach(YeojuBaseLine) }
        app.resources.openRawResource(R.raw.yeoju_barcodes).bufferedReader().useLines { it.forEach(YeojuBcBaseLine) }
        rebuildYeoju()
        db.getReference(".info/connected").addValueEventListener(WatchConnectionListener())
        db.getReference("batchWorkers").addValueEventListener(WatchWorkersListener())
        db.getReference("boxMap").addValueEventListener(RepoBoxMapListener())
        db.getReference("yeojuAdd").addValueEventListener(YeojuAddListener())
        db.getReference("yeojuExcl").addValueEventListener(YeojuExclListener())
        reloadDate(FloorRepo.todayKey(), RepoReloadDateDone)
    }

    /** 그날 자료를 새로 받는다 — 줄(WatchDateFetch → 델타), 작업 상품, 여주 일자, 속보; 다 되면 onReady. */
    fun reloadDate(key: String, onReady: () -> Unit) {
        val g = ++세대
        델타?.let { (ref, l) -> ref.removeEventListener(l) }
        델타 = null
        dateKey = key; rows.clear(); invReady = false
        db.getReference("productWatch/$key").addValueEventListener(WatchProductWatchListener(key))
        db.getReference("yeojuByDate/$key").addValueEventListener(WatchYeojuDayListener(key))
        main.post(WatchDateFetch(g, db.getReference("inventoryByDate/$key"), Ref.BooleanRef()) { loadPaths(onReady) })
    }

    fun isPda(): Boolean = "M3" in (Build.MANUFACTURER + " " + Build.MODEL).uppercase()
    fun isAdmin(): Boolean = role == "admin"
    fun setWorker(name: String) { worker = name }
    fun setRole(r: String) { role = r }
    /** 고정 로그인 때 저장해 둔 등급 — 같은 이름으로 저장된 것만. */
    fun 저장등급(prefs: SharedPreferences, name: String): String =
        if (prefs.getString("keepRoleName", "") == name) prefs.getString("keepRole", null) ?: "general" else "general"
    fun loadRole(name: String, done: (String?) -> Unit) = once("accounts/$name/role", done = RepoLoadRoleHandler(done))
    /** 작업자 명단 — 지운 명단을 뺀다. 데이터베이스가 답하지 않으면 DEFAULT_WORKERS. */
    fun loadPeople(done: (List<String>) -> Unit) = once("pdaWorkers", done = RepoLoadPeopleHandler(done))
    fun 명단읽기(s: DataSnapshot): List<String> =
        s.children.mapNotNull { it.child("name").value?.toString()?.trim()?.takeIf(String::isNotEmpty) }

    /** 한 번 읽기 — ms 안에 답이 없거나 실패하면 null. */
    fun once(path: String, ms: Long = 5000, done: (DataSnapshot?) -> Unit) {
        val answered = Ref.BooleanRef()
        val marker = Any()
        val h = RepoOnceHandler(answered, marker, done)
        main.postAtTime({ h(null) }, marker, SystemClock.uptimeMillis() + ms)
        db.getReference(path).get().addOnSuccessListener(h).addOnFailureListener { h(null) }
    }
    fun <T> onceAnswer(answered: Ref.BooleanRef, marker: Any?, done: (T) -> Unit, v: T) {
        if (answered.element) return
        answered.element = true
        main.removeCallbacksAndMessages(marker)
        done(v)
    }
    /** 한 번 쓰기 — 써지면 true, 실패하거나 ms 안에 답이 없으면 false. */
    fun writeOnce(path: String, value: Any?, ms: Long = 5000, done: (Boolean) -> Unit) {
        val answered = Ref.BooleanRef()
        val table = Any()
        main.postAtTime({ writeOnceAnswered(answered, table, done, false) }, table, SystemClock.uptimeMillis() + ms)
        db.getReference(path).setValue(value).addOnSuccessListener(WriteOnceCallback(answered, table, done))
            .addOnFailureListener { writeOnceAnswered(answered, table, done, false) }
    }
    fun writeOnceAnswered(answered: Ref.BooleanRef, table: Any?, done: (Boolean) -> Unit, ok: Boolean) = onceAnswer(answered, table, done, ok)
    /** 옛 확인(LoginActivity.옛확인)용 — accounts/<이름> 의 pw·role. */
    fun loadAccount(name: String, done: (Account?) -> Unit) = once("accounts/$name", done = RepoLoadAccountHandler(done, name))

    /** 계정 서버(login / setpw) — params 를 JSON 으로 보내고 답을 메인 스레드로. 답이 없으면 null. */
    fun 계정서버(params: Map<String, String>, done: (JSONObject?) -> Unit) {
        Thread {
            val r = runCatching {
                val c = URL(ACCOUNT_URL).openConnection() as HttpURLConnection
                c.requestMethod = "POST"; c.connectTimeout = 5000; c.readTimeout = 8000; c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(JSONObject(params).toString().toByteArray(Charsets.UTF_8)) }
                val s = if (c.responseCode < 400) c.inputStream else c.errorStream
                JSONObject(s.bufferedReader(Charsets.UTF_8).readText()).also { c.disconnect() }
            }.getOrNull()
            main.post { done(r) }
        }.start()
    }

    /** 자료 값을 정수로 — 숫자나 숫자 글이 아니면 0. */
    fun num(v: Any?): Int = when (v) {
        is Number -> v.toInt()
        is String -> v.trim().toDoubleOrNull()?.toInt() ?: 0
        else -> 0
    }
    /** 배치 표기 — 숫자만 남기고 맨앞 0을 뗀다("0271" → "271"). 숫자가 없으면 그대로. */
    fun fmtBatch(b: String?): String {
        val d = b.orEmpty().filter { it.isDigit() }
        return if (d.isEmpty()) b.orEmpty().trim() else d.trimStart('0').ifEmpty { "0" }
    }
    fun allRows(): List<Row> = rows.values.sortedWith(RepoAllRowsSortedByName())
    /** 박스 코드가 가리키는 상품(바코드나 이름, 소문자) — 없으면 null. */
    fun boxTarget(code: String): String? = boxMap[code.trim().lowercase()]
    fun batches(): List<String> = rows.values.map { fmtBatch(it.batch) }.filter { it.isNotEmpty() }.distinct().sortedWith(BatchKeyComparator)
    /** 회차("ALL"이면 전체) 합계 — 차이는 배송 - 매핑. */
    fun totals(batch: String): Totals {
        val l = rowsOf(batch)
        val ship = l.sumOf { it.shipping }
        val map = l.sumOf { it.mapping }
        return Totals(ship, map, l.sumOf { it.inspection }, ship - map, l.sumOf { it.delivery })
    }
    /** 화면들이 거는 변화 알림 — 앞 리스너를 품고 이어 붙인다(BatchRefresher). */
    var onChanged: (() -> Unit)? = null
    fun notifyChanged() {
        dataVersion++
        if (FloorRepo.gen > 0) FloorRepo.pullRows() // 현장 자료를 받은 뒤로는 현장 줄도 따라 바뀐다
        main.post { onChanged?.invoke() }
    }
    fun 화면갱신() = notifyChanged()
    fun 지난세대(g: Long): Boolean = g != 세대
    fun tellOnce(알렸다: Ref.BooleanRef, onReady: () -> Unit) {
        if (알렸다.element) return
        알렸다.element = true
        onReady()
    }
    fun attachDelta(ref: DatabaseReference, 세대: Long) {
        if (지난세대(세대)) return
        델타 = ref to DeltaChildListener(세대).also { ref.addChildEventListener(it) }
    }
    /** 줄 하나를 자료에서 새로 만든다(있던 줄은 바뀐다). 시트 머리줄은 뺀다. */
    fun upsert(s: DataSnapshot) {
        val k = s.key ?: return
        fun t(f: String) = s.child(f).value?.toString()?.trim().orEmpty()
        fun n(f: String) = num(s.child(f).value)
        val b = t("batch")
        if (t("name").contains("상품코드명") || b.contains("배차번호")) return
        rows[k] = Row(k, t("name"), b, n("delivery"), n("shipping"), n("mapping"), n("inspection"), t("barcode"), t("logistics"),
            fmtBatch(b).toIntOrNull() ?: 0, s.child("waterChecked").value == true, n("waterPartial"))
    }
    fun remove(key: String) { rows.remove(key) }
    /** 그날 줄을 통째로 다시 받는다 — 없어진 줄은 지운다. */
    fun refreshRows(onDone: () -> Unit) {
        db.getReference("inventoryByDate/$dateKey").get()
            .addOnSuccessListener(RepoRefreshRowsHandler(세대, dateKey, onDone)).addOnFailureListener { onDone() }
    }
    /** 작업 중인 상품의 매핑이 바뀌면 배치별 매핑 수를 고쳐 적고, 바뀐 것을 작업 로그로. */
    fun 매핑변화(r: Row) {
        val pk = 작업키(r.barcode, r.name)
        val 담당 = 작업상품[pk] ?: return
        val bn = "b" + fmtBatch(r.batch).ifEmpty { "0" }
        val map = Ref.IntRef(); val dlv = Ref.IntRef(); val shp = Ref.IntRef()
        for (x in rows.values) if (같은상품(x, r) && fmtBatch(x.batch) == fmtBatch(r.batch)) {
            map.element += x.mapping; dlv.element += x.delivery; shp.element += x.shipping
        }
        db.getReference("workMapState/$dateKey/$pk/$bn")
            .runTransaction(MapChangeHandler(map, Ref.ObjectRef(), dateKey, pk, r, bn, dlv, shp, 담당))
    }
    /** 상품 키 — 바코드, 없으면 이름(데이터베이스 키에 못 쓰는 글자는 _). */
    fun 작업키(barcode: String, name: String): String = barcode.trim().ifEmpty { name.trim() }.replace(키금지, "_")
    private val 키금지 = Regex("[.#$\\[\\]/]")
    fun 같은상품(a: Row, b: Row): Boolean = 작업키(a.barcode, a.name) == 작업키(b.barcode, b.name)
    /** 여주 상품인가 — 제외 목록에 없고, 기본·추가 표나 그날 여주 자료에 바코드나 이름이 있으면. */
    fun isYeojuProduct(bc: String, nm: String): Boolean {
        val b = bc.trim().lowercase()
        val n = nm.replace("[B2B]", "").trim().lowercase()
        if (n in yeojuExcl || b in yeojuExclKeys) return false
        return (b.isNotEmpty() && (b in 여주바코드 || 여주일바코드?.contains(b) == true)) || n in 여주이름 || 여주일이름?.contains(n) == true
    }
    /** 기본 표(raw)와 추가 표를 합쳐 여주 이름·바코드 집합을 다시 세운다. */
    fun rebuildYeoju() {
        여주이름 = (yeojuBase + yeojuAdd).toSet()
        여주바코드 = (yeojuBcBase + yeojuBcAdd).flatMap { listOf(it.first, it.second) }.map { it.lowercase() }.filter { it.isNotEmpty() }.toSet()
        notifyChanged()
    }
    fun 몫키(barcode: String, batch: String): String = barcode.trim() + "|" + fmtBatch(batch)

    /** 스캔 1건 — 줄을 찾아 검수 +1(CommitHandler), 결과는 done으로. */
    fun scan(code: String, batch: String, done: (ScanResult) -> Unit) {
        val c = code.trim()
        val t = boxTarget(c)
        val l = rowsOf(batch).filter {
            it.barcode.trim().equals(c, true) || it.logistics.trim().equals(c, true) ||
                (t != null && (it.barcode.trim().lowercase() == t || it.name.lowercase() == t))
        }
        val r = l.firstOrNull { !it.done } ?: l.firstOrNull() ?: return done(ScanResult.Err("목록에 없는 상품입니다\n$c"))
        // 먼저 화면에 +1 하고, 서버 트랜잭션이 실패·취소되면 CommitHandler 가 되돌린다
        val before = r.inspection
        r.inspection = before + 1
        미반영++
        notifyChanged()
        done(ScanResult.Ok(r, r.inspection, r.done))
        db.getReference("inventoryByDate/$dateKey/${r.key}").runTransaction(CommitHandler(r.mapping, before, r, done))
    }
    /** 회차의 상품 묶음 / 줄 — 화면 표시 순서로. */
    fun items(batch: String): List<Item> =
        rowsOf(batch).groupBy { it.name to it.barcode }
            .map { (k, l) -> Item(k.first, k.second, l.sortedWith(compareBy(RepoItemRowBatchNumKey, RepoItemRowBatchKey))) }
            .sortedWith(compareBy(RepoItemDoneKey, RepoItemNameKey))
    fun rowsOf(batch: String): List<Row> =
        if (batch == "ALL") rows.values.sortedWith(compareBy(RepoRowDoneKey, RepoRowNameKey, RepoRowBatchNumKey))
        else rows.values.filter { fmtBatch(it.batch) == fmtBatch(batch) }.sortedWith(compareBy(RepoRowDoneKey).then(RepoBatchRowsSortedByName()))
    /** 회차 검수 초기화(ResetUpdates). */
    fun resetBatch(batch: String, fail: (String) -> Unit) {
        val up = HashMap<String, Any?>()
        for (r in rowsOf(batch)) { up["${r.key}/inspection"] = 0; up["${r.key}/completed"] = false; r.inspection = 0 }
        notifyChanged()
        @Suppress("UNCHECKED_CAST")
        withUnlock(ResetUpdates(up) as () -> Task<Void>, ResetFailure(fail))
    }
    /** 줄 검수 수를 n 으로(null 이면 0) — 실패하면 되돌린다. */
    fun setInspection(r: Row, n: Int?, fail: (String) -> Unit) {
        val before = r.inspection
        r.inspection = n ?: 0
        notifyChanged()
        withUnlock(SetInspectionWrite(db.getReference("inventoryByDate/$dateKey/${r.key}"),
            mapOf("inspection" to r.inspection, "completed" to r.done)), SetInspectionOnFail(r, before, fail))
        배송처반영(r, before)
    }
    /** 상품 묶음 검수 수를 n 으로 — 배치 순으로 매핑만큼 채우고 남는 것은 마지막 줄에. */
    fun setItemInspection(item: Item, n: Int?, fail: (String) -> Unit) {
        val l = item.rows.sortedWith(SetItemInspectionComparator())
        var left = n ?: 0
        var f = fail
        val up = HashMap<String, Any>()
        l.forEachIndexed { i, r ->
            val before = r.inspection
            f = SetInspectionOnFail(r, before, f)
            r.inspection = if (i == l.lastIndex) left else minOf(left, r.mapping)
            left -= r.inspection
            up["${r.key}/inspection"] = r.inspection; up["${r.key}/completed"] = r.done
            배송처반영(r, before)
        }
        notifyChanged()
        withUnlock(SetInspectionWrite(db.getReference("inventoryByDate/$dateKey"), up), f)
    }
    // 검수 수가 바뀐 만큼 배송처 검수도 맞춘다(CommitHandler 의 +1 과 같은 길)
    private fun 배송처반영(r: Row, before: Int) {
        if (r.inspection != before) runCatching { FloorRepo.syncDestInsp(r.key, floorRow(r), r.inspection - before, destKey.ifEmpty { null }) }
    }
    /** 회차 작업자 기록 — 처음 스캔한 사람이 맡고, 매핑 합의 절반을 넘게 스캔하면 그 사람으로 잠근다. */
    fun recordScan(batch: String) {
        if (batch == "ALL" || worker.isEmpty()) return
        val base = db.getReference("batchWorkers/$batch")
        base.child("scans/${작업키("", worker)}").runTransaction(RepoRecordScanHandler(base, totals(batch).mapping))
    }
    fun batchState(batch: String): BatchState {
        val l = rowsOf(batch).filter { it.mapping > 0 }
        return if (l.isNotEmpty() && l.all { it.done }) BatchState.DONE else BatchState.OPEN
    }
    /** 회차 마감 — 작업자 기록에 끝난 때를 남긴다(WatchWorkersListener 가 작업 끝으로 본다). */
    fun closeBatch(batch: String) {
        if (workers[batch]?.second == false) return
        writeOnce("batchWorkers/$batch/endedAt", ServerValue.TIMESTAMP) {}
    }
    /** 재고 쓰기 — 문을 열고(unlock) 쓴 뒤 닫는다. 실패하면 한 번 더, 그래도 안 되면 fail. */
    fun withUnlock(work: () -> Task<Void>, fail: (String) -> Unit, retry: Boolean = true) {
        db.getReference("unlock/$dateKey").setValue(worker.ifEmpty { "?" })
            .addOnSuccessListener(RepoOpenGateHandler(WithUnlockWrite(work, retry, fail)))
            .addOnFailureListener { e -> fail("저장하지 못했습니다\n" + (e.message ?: "")) }
    }
    fun closeGate() { db.getReference("unlock/$dateKey").removeValue() }
    fun floorRow(r: Row): FloorRepo.Row = FloorRepo.Row(r.key, r.name, r.barcode, r.batch, r.shipping, r.mapping, r.inspection)
    /** 서버에 반영되지 않은 스캔 기록. */
    fun logFail(why: String, row: Row, before: Int, srvIns: Int, srvMap: Int) {
        db.getReference("scanFail/$dateKey").push().setValue(mapOf("at" to ServerValue.TIMESTAMP, "who" to worker, "why" to why,
            "key" to row.key, "name" to row.name, "batch" to row.batch, "before" to before, "ins" to srvIns, "map" to srvMap))
    }
    /** 속보를 받는다 — 오늘 것이 비었으면 전 근무일 것. 5초 안에 안 오면 있는 대로 마치고, 늦게 오면 다시 세운다. */
    fun loadPaths(done: () -> Unit) {
        val g = 세대
        val key = dateKey
        val results = arrayOfNulls<DataSnapshot>(1)
        val finished = Ref.BooleanRef()
        val ok = RepoLoadPathsSuccess(g, results, finished, done)
        val no = RepoLoadPathsFailure(g, finished, done, results)
        db.getReference("breakingByDate/$key").get().addOnSuccessListener { s ->
            if (s.hasChildren()) ok(key, s) else {
                val p = FloorRepo.prevWorkKey(key)
                db.getReference("breakingByDate/$p").get().addOnSuccessListener { ok(p, it) }.addOnFailureListener(no)
            }
        }.addOnFailureListener(no)
        main.postDelayed({ loadPathsFinish(finished, g, done, results) }, 5000)
    }
    fun loadPathsBuild(results: Array<DataSnapshot?>) {
        속보 = results[0]?.children?.map {
            fun t(f: String) = it.child(f).value?.toString()
            Miipgo.brkOf(t("prodName"), t("barcode"), t("company"), t("path"), num(it.child("orderCount").value))
        } ?: emptyList()
    }
    fun loadPathsFinish(finished: Ref.BooleanRef, generation: Long, done: () -> Unit, results: Array<DataSnapshot?>) {
        if (finished.element || 지난세대(generation)) return
        finished.element = true
        loadPathsBuild(results)
        notifyChanged()
        done()
    }
}
