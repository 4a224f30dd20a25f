/*
 * Adds one to a row's inspection count inside a database transaction. When the transaction
 * finishes, it copies the server's mapping and inspection back into the local Row and calls
 * Repo.notifyChanged. Failures and aborts are logged and reported through done.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

/** 검수 +1 트랜잭션 — 완료 후 서버 값으로 행 갱신, 실패·취소 시 로그 후 오류 결과. */
internal class CommitHandler(
    private val cap: Int, private val before: Int, private val row: Row, private val done: (ScanResult) -> Unit,
) : Transaction.Handler {
    override fun doTransaction(d: MutableData): Transaction.Result {
        // A null node is committed unchanged because the first attempt may run without cached
        // data. The server then reruns the handler with the real value.
        if (d.value == null) return Transaction.success(d)
        val map = Repo.num(d.child("mapping").value)
        val ins = Repo.num(d.child("inspection").value)
        // Aborts when the row is unmapped (mapping 0 or less) or already fully inspected, for
        // example mapping 5 with inspection 5.
        if (map <= 0) return Transaction.abort()
        if (ins >= map) return Transaction.abort()
        d.child("inspection").value = ins + 1
        // For example, mapping 3 with inspection 2 becomes inspection 3 and completed true.
        d.child("completed").value = (ins + 1) >= map
        return Transaction.success(d)
    }
    override fun onComplete(e: DatabaseError?, committed: Boolean, s: DataSnapshot?) {
        // Counts this transaction as finished, and the clamp keeps Repo.미반영 from dropping below
        // zero.
        Repo.미반영 = maxOf(0, Repo.미반영 - 1)
        // Without a snapshot, falls back to the cap and before values the caller passed in.
        val srvMap = if (s != null) Repo.num(s.child("mapping").value) else cap
        val srvIns = if (s != null) Repo.num(s.child("inspection").value) else before
        // On a database error, the local inspection is rolled back to before.
        if (e != null) { row.inspection = before; Repo.notifyChanged(); Repo.logFail("서버오류: ${e.message ?: ""}", row, before, srvIns, srvMap); done(ScanResult.Err("서버 반영 실패\n다시 스캔해 주세요")); return }
        // On an abort, the label is 미매핑 when the server mapping is 0 or less, otherwise 검수완료.
        if (!committed) { row.inspection = srvIns; row.mapping = srvMap; Repo.notifyChanged(); val why = if (srvMap <= 0) "미매핑" else "검수완료"; Repo.logFail("취소($why)", row, before, srvIns, srvMap); done(ScanResult.Err("[$why] ${row.name}\n매핑 $srvMap / 검수 $srvIns")); return }
        row.inspection = srvIns; row.mapping = srvMap; Repo.notifyChanged()
            // Exceptions from the floor sync are swallowed, and an empty Repo.destKey is passed as
            // null.
            runCatching { FloorRepo.syncDestInsp(row.key, Repo.floorRow(row), 1, Repo.destKey.ifEmpty { null }) }
    }
}
