/*
 * Passes the role as a string, or null when the snapshot or its value is null or the string is
 * empty.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class RepoLoadRoleHandler(private val done: (String?) -> Unit) : (DataSnapshot?) -> Unit {
        override fun invoke(s: DataSnapshot?) = done(s?.value?.toString()?.takeIf { it.isNotEmpty() })
    }
