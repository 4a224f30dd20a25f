/*
 * Keeps Repo.boxMap in step with a database node. Each change rebuilds the whole map from the
 * node's children, mapping each child key to its target, with both trimmed and lowercased.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class RepoBoxMapListener : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) {
            // Clearing first means entries deleted in the database do not linger in the map.
            Repo.boxMap.clear()
            for (c in s.children) {
                val t = c.child("target").value?.toString()?.trim()?.lowercase() ?: continue
                if (t.isNotEmpty()) Repo.boxMap[c.key!!.trim().lowercase()] = t
            }
        }
        /**
         * On cancellation the map is left as it was.
         */
        override fun onCancelled(e: DatabaseError) {}
    }
