/*
 * Firebase read callback that totals boxes times price over every child record into the activity's
 * 파손합, then redraws.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

class VolumeActivityLoadBoxes(private val g: Int, private val activity: VolumeActivity) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        // Drops the result when the captured g no longer equals gen or the activity is finishing.
        if (g != activity.gen || activity.isFinishing) return
        activity.파손합 = s.children.sumOf { r ->
            val boxes = kr.normevia.b2b.Repo.num(r.child("boxes").value)
            val price = (r.child("price").value as? Number)?.toDouble() ?: 0.0
            boxes * price
        }
        activity.draw()
    }
}
