package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// ── 사전검수 카운트 sync ──
// delta: +N = 할당보다 적은 첫 행부터 +1씩 (없으면 첫 행), -N = 뒤 행부터 0보다 큰 곳에서 -1씩.
// cap > 0이면 합계가 cap을 넘지 않도록 뒤 행부터 줄인다. 0 이하가 된 행은 삭제.
internal class SyncDestInspHandler(
    private val delta: Int,
    private val cap: Int,
    private val order: ArrayList<String>,
    private val alloc: LinkedHashMap<String, Int>,
    private val key: String,
    private val rowKey: String
) : Transaction.Handler {
    override fun doTransaction(d: MutableData): Transaction.Result {
        val cur = HashMap<String, Int>()
        d.children.forEach { c -> c.key?.let { cur[it] = Repo.num(c.value) } }
        var sum = cur.values.sum()
        if (delta > 0) {
            repeat(delta) {
                // Adds go to the first row in order still below its allocation; once every row is
                // full, extras pile onto the first row, so order must be non-empty.
                val t = order.firstOrNull { (cur[it] ?: 0) < (alloc[it] ?: 0) } ?: order.first()
                cur[t] = (cur[t] ?: 0) + 1
                sum++
            }
        } else {
            repeat(-delta) {
                // Removals take from the last nonzero row; when all rows are zero the remaining
                // steps do nothing, so sum never goes negative.
                val t = order.asReversed().firstOrNull { (cur[it] ?: 0) > 0 } ?: return@repeat
                cur[t] = (cur[t] ?: 0) - 1
                sum--
            }
        }
        // Cap trims from the back after the delta, e.g. rows 3,2 with cap 4 become 3,1.
        while (cap > 0 && sum > cap) {
            val t = order.asReversed().firstOrNull { (cur[it] ?: 0) > 0 } ?: break
            cur[t] = (cur[t] ?: 0) - 1
            sum--
        }
        // Rows at zero are written as null, which deletes them from the node.
        cur.forEach { (k, v) -> d.child(k).value = if (v > 0) v else null }
        return Transaction.success(d)
    }

    // 같은 날짜일 때만 결과를 로컬 캐시에 반영
    override fun onComplete(e: DatabaseError?, ok: Boolean, s: DataSnapshot?) {
        // A result for a date no longer current is dropped so it cannot overwrite the cache.
        if (ok && s != null && FloorRepo.dateKey == key) {
            val m = HashMap<String, Int>()
            s.children.forEach { c -> c.key?.let { m[it] = Repo.num(c.value) } }
            FloorRepo.destInsp[rowKey] = m
        }
    }
}
