/*
 * Given the base node and this caller's count, it writes one updateChildren map. That map records
 * the worker and a start time when no username is set, and claims and locks an unlocked base once
 * the count reaches half the cap.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference

internal class RepoRecordScanUpdate(private val mine: Int, private val cap: Int, private val base: DatabaseReference) : (DataSnapshot) -> Unit {
        override fun invoke(b: DataSnapshot) {
            // Only a stored boolean true counts as locked.
            val locked = b.child("locked").value == true
            val cur = b.child("username").value?.toString()?.trim().orEmpty()
            val up = hashMapOf<String, Any?>()
            if (cur.isEmpty()) { up["username"] = Repo.worker; up["startedAt"] = System.currentTimeMillis(); up["endedAt"] = null }
            // Example: with cap 10 the lock happens at mine 5 (5*2=10 >= 10), not at 4.
            if (!locked && mine * 2 >= cap) { up["username"] = Repo.worker; up["locked"] = true }
            // Nothing is written when neither case applies.
            if (up.isNotEmpty()) base.updateChildren(up)
        }
    }
