package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** 작업자 목록 — username 이 있는 항목만 담고, endedAt 이 없으면 활동 중으로 봄 */
internal class WatchWorkersListener : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        // Rebuilt from scratch on every event, so removed workers disappear.
        Repo.workers.clear()
        s.children.forEach { c ->
            val u = c.child("username").value?.toString()?.trim()
            if (!u.isNullOrEmpty()) {
                val active = c.child("endedAt").value == null   // endedAt 이 없으면 아직 작업 중
                // Key is the formatted batch; value pairs the username with the active flag.
                Repo.workers[Repo.fmtBatch(c.key)] = u to active
            }
        }
        Repo.notifyChanged()
    }
    override fun onCancelled(e: DatabaseError) {}
}
