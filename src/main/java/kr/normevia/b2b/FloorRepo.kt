package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import java.util.Calendar
import kotlin.jvm.internal.Ref

/** 현장 자료 — 배차 명단, 속보, 출고준비, 대량·도크 표시, 배송처 검수. */
object FloorRepo {
    const val TODO_ISSUE = "FloorRepo: the floor data (members, breaking list, ready marks, stock marks, destination inspection)"

    data class Row(val key: String, val name: String, val barcode: String, val batch: String,
                   val shipping: Int, val mapping: Int, val inspection: Int)
    data class Brk(val dest: String, val prodName: String, val barcode: String, val orderCount: Int,
                   val company: String, val path: String, val center: String)
    data class Member(val nameKey: String, val name: String, val code: String, val batch: Int, val k: Boolean)
    data class DestSum(val member: Member, val ship: Int)
    class Totals(val raw: String)

    var gen = 0
    var dateKey = ""
    var 표시날짜 = ""
    var marks: Map<String, Int> = emptyMap()
        internal set
    val rows = HashMap<String, Row>()
    var brk: List<Brk> = emptyList()
        private set
    var brkFor = ""
    var brkKey = ""
    val destInsp = HashMap<String, Map<String, Int>>()

    var mode = "unm"
        private set
    var members: Map<String, Member> = emptyMap()
        private set
    var ready: Map<String, Boolean> = emptyMap()
        private set

    /** 그날 현장 자료를 한 번에 받는다(모드·출고준비·배차명단·속보·배송처검수·대량도크·재고); 끝나면 done. */
    fun load(key: String, done: (Throwable?) -> Unit) { TODO(TODO_ISSUE) }
    fun todayKey(): String = TODO(TODO_ISSUE)
    fun keyOf(c: Calendar): String = TODO(TODO_ISSUE)
    fun prevWorkKey(key: String): String = TODO(TODO_ISSUE)
    fun nameKey(name: String): String = TODO(TODO_ISSUE)
    fun marksOf(s: DataSnapshot): Map<String, Int> = TODO(TODO_ISSUE)
    fun setMarks(m: Map<String, Int>) { TODO(TODO_ISSUE) }
    fun setBrk(l: List<Brk>) { TODO(TODO_ISSUE) }
    fun setMembers(m: Map<String, Member>) { TODO(TODO_ISSUE) }
    fun setMode(m: String) { TODO(TODO_ISSUE) }
    fun setDestInsp(m: Map<String, Map<String, Int>>) { TODO(TODO_ISSUE) }
    fun snapToReady(s: DataSnapshot): Map<String, Boolean> = TODO(TODO_ISSUE)
    fun setReady(m: Map<String, Boolean>) { TODO(TODO_ISSUE) }
    fun setReady(raw: String, nameKey: String, ready: Boolean) { TODO(TODO_ISSUE) }
    fun reloadReady(done: () -> Unit) { TODO(TODO_ISSUE) }
    fun pullRows() { TODO(TODO_ISSUE) }
    fun loadOne(myGen: Int, todo: Set<String>, finished: Ref.BooleanRef, myMark: Any, key: String,
                done: (Throwable?) -> Unit, err: Ref.ObjectRef<Throwable?>, lateMark: Any, step: String) { TODO(TODO_ISSUE) }
    fun syncDestInsp(rowKey: String, row: Row?, delta: Int, destKey: String?) { TODO(TODO_ISSUE) }
}
