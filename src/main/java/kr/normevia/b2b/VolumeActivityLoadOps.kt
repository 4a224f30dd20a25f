/*
 * Firebase read callback that copies opsDay, opsEve and opsOtMin from each child record onto the
 * day with the same key, then redraws.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

class VolumeActivityLoadOps(private val g: Int, private val activity: VolumeActivity) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        if (g != activity.gen || activity.isFinishing) return
        // A record whose key matches no day is skipped, and if several days share a key only the
        // first is updated.
        s.children.forEach { r ->
            activity.days.firstOrNull { it.key == r.key }?.let { d ->
                d.수주 = kr.normevia.b2b.Repo.num(r.child("opsDay").value)
                d.수석 = kr.normevia.b2b.Repo.num(r.child("opsEve").value)
                d.수연 = kr.normevia.b2b.Repo.num(r.child("opsOtMin").value)
            }
        }
        activity.draw()
    }
}
