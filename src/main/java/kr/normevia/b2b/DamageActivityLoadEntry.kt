/*
 * Turns a loaded snapshot into the activity's entry and draws its detail.
 */
package kr.normevia.b2b

internal class DamageActivityLoadEntry(
    private val activity: DamageActivity
) : (com.google.firebase.database.DataSnapshot) -> Unit {

    override fun invoke(s: com.google.firebase.database.DataSnapshot) {
        val v = s.value
        // A missing node gives a null value and lands here too: the user is told and the screen
        // closes.
        if (v !is Map<*, *>) {
            android.widget.Toast.makeText(
                activity, "이미 내려간 파손입니다", android.widget.Toast.LENGTH_SHORT
            ).show()
            activity.finish(); return
        }
        activity.entry = v.entries.associate { kv ->
            kv.key.toString() to kv.value
        }
        activity.renderDetail()
    }
}
