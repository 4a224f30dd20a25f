/*
 * Applies a roster snapshot for day key only while the activity is open and still on that day: a
 * positive 이름수 sets 인원 and 인원출처 and re-renders, and zero falls back to the previous work day's
 * rows unless that day equals yesterday.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class ProgLogAttachSnapshotHandler(
    private val activity: ProgLogActivity,
    private val key: String,
    private val yesterday: String,
) : (DataSnapshot) -> Unit {
    override fun invoke(p: DataSnapshot) {
        if (!activity.isFinishing && FloorRepo.keyOf(activity.cal) == key) {
            val n = 이름수(p)
            if (n > 0) {
                activity.인원 = n; activity.인원출처 = "명단"; activity.render()
            } else if (FloorRepo.prevWorkKey(key) != yesterday) {
                // 명단이 비어 있으면 이전 근무일의 명단으로 인원을 채운다.
                Repo.db.getReference("personnelByDate/${FloorRepo.prevWorkKey(key)}/rows").get()
                    .addOnSuccessListener(ProgLogPrevDaySnapshotHandler(activity, key))
            }
        }
    }
}
