/*
 * Applies child add, change and remove events to Repo.rows through Repo.upsert and Repo.remove,
 * then calls Repo.notifyChanged. Every callback first returns when Repo.지난세대 reports its 내세대 as
 * stale, so an older listener changes nothing.
 */
package kr.normevia.b2b

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

/** 델타 리스너 — 자식 추가/변경/삭제 반영, 지난 세대면 무시. */
internal class DeltaChildListener(private val 내세대: Long) : ChildEventListener {
    override fun onChildAdded(s: DataSnapshot, p: String?) {
        if (Repo.지난세대(내세대)) return
        Repo.upsert(s)
        Repo.invReady = true
        Repo.notifyChanged()
    }
    override fun onChildChanged(s: DataSnapshot, p: String?) {
        if (Repo.지난세대(내세대)) return
        // The old mapping is read before upsert. A changed mapping then triggers Repo.매핑변화, while
        // rows that were not present before skip it.
        val 옛매핑 = s.key?.let { Repo.rows[it]?.mapping }
        Repo.upsert(s)
        val k = s.key
        val r = k?.let { Repo.rows[it] }
        if (r != null && 옛매핑 != null && 옛매핑 != r.mapping) runCatching { Repo.매핑변화(r) }
        Repo.notifyChanged()
    }
    override fun onChildRemoved(s: DataSnapshot) {
        if (Repo.지난세대(내세대)) return
        val k = s.key ?: return
        Repo.remove(k)
        Repo.notifyChanged()
    }
    override fun onChildMoved(s: DataSnapshot, p: String?) {}
    override fun onCancelled(e: DatabaseError) {}
}
