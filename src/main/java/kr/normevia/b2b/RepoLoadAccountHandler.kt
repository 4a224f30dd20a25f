/*
 * Turns an account lookup reply into a Repo.Account, or null, and hands it to the callback.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class RepoLoadAccountHandler(private val done: (Repo.Account?) -> Unit, private val name: String) : (DataSnapshot?) -> Unit {
        override fun invoke(s: DataSnapshot?) {
            // Only a null snapshot sets the flag, so a missing account can be told apart from no
            // reply at all.
            Repo.lastAccountTimeout = (s == null)
            if (s != null && s.exists()) {
                val pw = s.child("pw").value?.toString().orEmpty()
                // A missing pw becomes empty, and a missing role defaults to general.
                val role = s.child("role").value?.toString() ?: "general"
                done(Repo.Account(name, pw, role))
            } else done(null)
        }
    }
