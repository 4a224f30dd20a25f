package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** 작업 중인 상품 목록을 지켜보고, 새로 작업이 시작된 상품은
 *  그때의 배치별 매핑 수를 workMapState 에 한 번 기록 */
internal class WatchProductWatchListener(private val date: String) : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        // A listener left over from an earlier date is ignored.
        if (Repo.dateKey != date) return
        val m = HashMap<String, String>()
        s.children.forEach { c ->
            val k = c.key ?: return@forEach
            m[k] = c.child("worker").value?.toString() ?: ""
        }
        // 이번에 새로 생긴 작업 상품
        val 새것 = m.keys - Repo.작업상품.keys
        Repo.작업상품 = m
        // 작업상품 is updated before this check, so products seen before data is ready are never
        // snapshotted later.
        if (!Repo.invReady || Repo.rows.isEmpty() || 새것.isEmpty()) return
        for (pk in 새것) {
            val 스냅 = HashMap<String, Int>()
            // 같은 상품의 배치별 매핑 수를 합산
            val 대표 = Repo.rows.values.firstOrNull { Repo.작업키(it.barcode, it.name) == pk } ?: continue
            for (x in Repo.rows.values) {
                if (!Repo.같은상품(x, 대표)) continue
                // An empty batch maps to "b0", so batch "3" becomes key "b3".
                val b = "b" + (Repo.fmtBatch(x.batch).ifEmpty { "0" })
                스냅[b] = (스냅[b] ?: 0) + x.mapping
            }
            if (스냅.isEmpty()) continue
            // 이미 기록이 있으면 트랜잭션에서 중단되어 덮어쓰지 않음
            Repo.db.getReference("workMapState/$date/$pk")
                .runTransaction(WatchProductWatchTransaction(스냅))
        }
    }
    override fun onCancelled(e: DatabaseError) {}
}
