package kr.normevia.b2b

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** 앱 자료 창고 — 데이터베이스, 그날의 줄, 검수 쓰기, 로그인. */
object Repo {
    const val TODO_ISSUE = "Repo: the app's data layer (database, rows, inspection writes) and the log-in jobs it serves"

    val db: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    val main = Handler(Looper.getMainLooper())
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
    var lastAccountTimeout = false
    val DEFAULT_WORKERS: List<String> = emptyList()
    val OPEN_ACCOUNTS: Set<String> = emptySet()

    data class Account(val name: String, val pw: String, val role: String)
    data class ShipRow(val batch: String, val map: Int, val ship: Int)
    class 여주몫(val diff: Int, val ship: Int)
    enum class BatchState { OPEN, DONE }

    fun init(ctx: Context) { TODO(TODO_ISSUE) }
    fun isPda(): Boolean = TODO(TODO_ISSUE)
    fun isAdmin(): Boolean = role == "admin"
    fun setWorker(name: String) { worker = name }
    fun setRole(r: String) { role = r }
    fun 저장등급(prefs: SharedPreferences, name: String): String = TODO(TODO_ISSUE)
    fun loadRole(name: String, done: (String?) -> Unit) { TODO(TODO_ISSUE) }
    fun loadPeople(done: (List<String>) -> Unit) { TODO(TODO_ISSUE) }
    fun 명단읽기(s: DataSnapshot): List<String> = TODO(TODO_ISSUE)
    fun once(path: String, ms: Long = 5000, done: (DataSnapshot?) -> Unit) { TODO(TODO_ISSUE) }
    fun onceAnswer(answered: Ref.BooleanRef, marker: Any, done: (DataSnapshot?) -> Unit, s: DataSnapshot?) { TODO(TODO_ISSUE) }
    fun writeOnceAnswered(answered: Ref.BooleanRef, table: Any?, done: (Boolean) -> Unit, ok: Boolean) { TODO(TODO_ISSUE) }
    fun loadAccount(name: String, done: (Account?) -> Unit) { TODO(TODO_ISSUE) }
    fun 계정서버(params: Map<String, String>, done: (JSONObject?) -> Unit) { TODO(TODO_ISSUE) }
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
    fun allRows(): List<Row> = TODO(TODO_ISSUE)
    fun boxTarget(code: String): String? = TODO(TODO_ISSUE)
    fun batches(): List<String> = TODO(TODO_ISSUE)
    fun totals(batch: String): Totals = TODO(TODO_ISSUE)
    /** 화면들이 거는 변화 알림 — 앞 리스너를 품고 이어 붙인다(BatchRefresher). */
    var onChanged: (() -> Unit)? = null
    fun notifyChanged() {
        dataVersion++
        main.post { onChanged?.invoke() }
    }
    fun 화면갱신() = notifyChanged()
    fun 지난세대(g: Long): Boolean = TODO(TODO_ISSUE)
    fun tellOnce(알렸다: Ref.BooleanRef, onReady: () -> Unit) { TODO(TODO_ISSUE) }
    fun attachDelta(ref: DatabaseReference, 세대: Long) { TODO(TODO_ISSUE) }
    fun upsert(s: DataSnapshot) { TODO(TODO_ISSUE) }
    fun remove(key: String) { TODO(TODO_ISSUE) }
    fun refreshRows(onDone: () -> Unit) { TODO(TODO_ISSUE) }
    fun 매핑변화(r: Row) { TODO(TODO_ISSUE) }
    fun 작업키(barcode: String, name: String): String = TODO(TODO_ISSUE)
    fun 같은상품(a: Row, b: Row): Boolean = TODO(TODO_ISSUE)
    fun isYeojuProduct(bc: String, nm: String): Boolean = TODO(TODO_ISSUE)
    fun rebuildYeoju() { TODO(TODO_ISSUE) }
    fun 몫키(barcode: String, batch: String): String = TODO(TODO_ISSUE)
    /** 스캔 1건 — 줄을 찾아 검수 +1(CommitHandler), 결과는 done으로. */
    fun scan(code: String, batch: String, done: (ScanResult) -> Unit) { TODO(TODO_ISSUE) }
    /** 회차의 상품 묶음 / 줄 — 화면 표시 순서로. */
    fun items(batch: String): List<Item> = TODO(TODO_ISSUE)
    fun rowsOf(batch: String): List<Row> = TODO(TODO_ISSUE)
    /** 회차 검수 초기화(ResetUpdates). */
    fun resetBatch(batch: String, fail: (String) -> Unit) { TODO(TODO_ISSUE) }
    fun setInspection(r: Row, n: Int?, fail: (String) -> Unit) { TODO(TODO_ISSUE) }
    fun setItemInspection(item: Item, n: Int?, fail: (String) -> Unit) { TODO(TODO_ISSUE) }
    fun recordScan(batch: String) { TODO(TODO_ISSUE) }
    fun batchState(batch: String): BatchState = TODO(TODO_ISSUE)
    fun closeBatch(batch: String) { TODO(TODO_ISSUE) }
    fun withUnlock(work: () -> Task<Void>, fail: (String) -> Unit, retry: Boolean = true) { TODO(TODO_ISSUE) }
    fun closeGate() { TODO(TODO_ISSUE) }
    fun floorRow(r: Row): FloorRepo.Row? = TODO(TODO_ISSUE)
    fun logFail(why: String, row: Row, before: Int, srvIns: Int, srvMap: Int) { TODO(TODO_ISSUE) }
    fun loadPathsBuild(results: Array<DataSnapshot?>) { TODO(TODO_ISSUE) }
    fun loadPathsFinish(finished: Ref.BooleanRef, generation: Long, done: () -> Unit, results: Array<DataSnapshot?>) { TODO(TODO_ISSUE) }
}
