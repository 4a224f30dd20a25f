/*
 * Tracks the connection Boolean in Repo.연결, treating null as false and ignoring a value equal to
 * the current one. Each change stores an uptime timestamp in 붙은때 or 끊긴때 and notifies listeners,
 * and a disconnect posts a second notify 3200 ms later.
 */
package kr.normevia.b2b

import android.os.SystemClock
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class WatchConnectionListener : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        val on = s.getValue(Boolean::class.java) ?: false
        if (on == Repo.연결) return
        Repo.연결 = on
        if (on) Repo.붙은때 = SystemClock.uptimeMillis()
        if (!on) {
            Repo.끊긴때 = SystemClock.uptimeMillis()
            Repo.main.postDelayed({ Repo.notifyChanged() }, 3200L)
        }
        Repo.notifyChanged()
    }
    override fun onCancelled(e: DatabaseError) {}
}
