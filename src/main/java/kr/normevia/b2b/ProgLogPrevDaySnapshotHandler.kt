/*
 * Applies the previous work day's roster, but only when 이름수 is positive and only while the
 * activity still shows day key.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class ProgLogPrevDaySnapshotHandler(
    private val activity: ProgLogActivity,
    private val key: String,
) : (DataSnapshot) -> Unit {
    override fun invoke(p: DataSnapshot) {
        if (!activity.isFinishing && FloorRepo.keyOf(activity.cal) == key) {
            val n = 이름수(p)
            if (n > 0) { activity.인원 = n; activity.인원출처 = "명단"; activity.render() }
        }
    }
}
