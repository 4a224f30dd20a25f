/*
 * Transaction handler that writes 스냅 only when the target node is empty. Any existing value aborts
 * it, so the first snapshot written stays, and completion is ignored.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

internal class WatchProductWatchTransaction(
    private val 스냅: HashMap<String, Int>,
) : Transaction.Handler {
    override fun doTransaction(cur: MutableData): Transaction.Result {
        if (cur.value != null) return Transaction.abort() // 이미 값이 있으면 덮어쓰지 않음
        cur.value = 스냅
        return Transaction.success(cur)
    }

    override fun onComplete(e: DatabaseError?, committed: Boolean, s: DataSnapshot?) {}
}
