/*
 * Final step of the people load: merges the read names with Repo.DEFAULT_WORKERS, dropping
 * duplicates while keeping first-seen order, then drops every removed name.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class RepoLoadPeopleFiltered(
        private val out: List<String>,
        private val done: (List<String>) -> Unit
    ) : (DataSnapshot?) -> Unit {
        override fun invoke(r: DataSnapshot?) {
            // A null reply means no name is treated as removed.
            val 지운 = r?.children?.mapNotNull { it.key }?.toSet() ?: emptySet()
            done(LinkedHashSet<String>(out).apply { addAll(Repo.DEFAULT_WORKERS) }.filterNot { it in 지운 })
        }
    }
