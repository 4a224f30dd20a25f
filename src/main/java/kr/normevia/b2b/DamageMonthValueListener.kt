/*
 * Turns one month's Firebase snapshot into the activity's row list, replaces 줄들 and sets 받음. It
 * redraws only when 통계모드 is off. A cancelled read also sets 받음 and redraws, but leaves 줄들 as it
 * was and does not compare monthKey.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DamageMonthValueListener(private val monthKey: String, private val activity: DamageMonthActivity) : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        // 그 사이 월 이동했으면 이 스냅샷은 오래된 것 — 버린다.
        if (monthKey != activity.ym()) return
                // A child without a key is dropped. A value that is not a map becomes an empty
                // map, so text fields become empty and numbers come from activity.dbl(null). Rows
                // are sorted by FloorRepo.날짜순 of date, and ties are ordered by at.
                val list = s.children.mapNotNull { c ->
                    @Suppress("UNCHECKED_CAST")
                    val v = c.value as? Map<String, Any?> ?: emptyMap()
                    val key = c.key ?: return@mapNotNull null
                    DamageMonthActivity.줄(
                        key = key,
                        date = v["date"]?.toString() ?: "",
                        name = v["name"]?.toString() ?: "",
                        barcode = v["barcode"]?.toString() ?: "",
                        boxes = activity.dbl(v["boxes"]).toInt(),
                        price = activity.dbl(v["price"]),
                        priceFrom = v["priceFrom"]?.toString() ?: "",
                        note = v["note"]?.toString() ?: "",
                        at = activity.dbl(v["at"]).toLong(),
                        raw = v
                    )
        }.sortedWith(compareBy({ FloorRepo.날짜순(it.date) }, DamageMonthActivity.줄::at))
        activity.줄들 = list
                    activity.받음 = true
        if (!activity.통계모드) activity.render()
    }

    override fun onCancelled(e: DatabaseError) {
                    // 받음 is set even on failure, so the activity is not left marked as still
                    // waiting.
                    activity.받음 = true
        if (!activity.통계모드) activity.render()
    }
}
