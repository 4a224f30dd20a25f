package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

class DayLoadHandler(
    private val workKey: String,
    private val today: String,
    private val activity: BreakingActivity
) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        // If the work day's snapshot was not applied, fall back to today's members
        if (!apply(activity, s) && workKey != today) {
            val task = Repo.db.getReference("memberByDate/$today").get()
            task.addOnSuccessListener { apply(activity, it) }
        }
    }
}
