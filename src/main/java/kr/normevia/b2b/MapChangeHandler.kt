/*
 * Sets a node to map.element inside a transaction. When the commit replaced an existing number, it
 * pushes a "map" entry to workLog/<date>. doTransaction saves the previous value in 옛 so that
 * onComplete can log it as "from".
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlin.jvm.internal.Ref

/** 매핑 값 트랜잭션 — 값이 바뀌면 이전 값과 함께 작업 로그 기록. */
internal class MapChangeHandler(
    private val map: Ref.IntRef, private val 옛: Ref.ObjectRef<Int?>,
    private val date: String, private val pk: String, private val row: Row, private val bn: String,
    private val dlv: Ref.IntRef, private val shp: Ref.IntRef, private val 담당: String
) : Transaction.Handler {
    override fun doTransaction(cur: MutableData): Transaction.Result {
        val o = (cur.value as? Number)?.toInt()
        // An equal value aborts, so nothing is written and no log entry is made.
        if (o == map.element) return Transaction.abort()
        옛.element = o
        cur.value = map.element
        return Transaction.success(cur)
    }
    override fun onComplete(e: DatabaseError?, committed: Boolean, s: DataSnapshot?) {
        if (e != null || !committed) return
        // A node that held no number is written, but it is not logged.
        val f = 옛.element ?: return
        // diff is ship minus the new map, for example ship 10 with map 7 gives 3.
        Repo.db.getReference("workLog/$date").push().setValue(
            mapOf("at" to System.currentTimeMillis(), "kind" to "map", "key" to pk,
                "name" to row.name, "batch" to bn,
                "dlv" to dlv.element, "ship" to shp.element, "map" to map.element,
                "from" to f, "diff" to (shp.element - map.element), "who" to 담당)
        )
    }
}
