/*
 * Starts the people load: with no snapshot it answers Repo.DEFAULT_WORKERS directly; otherwise it
 * reads names via Repo.명단읽기, then chains a pdaWorkersRemoved read to filter them.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class RepoLoadPeopleHandler(private val done: (List<String>) -> Unit) : (DataSnapshot?) -> Unit {
        override fun invoke(s: DataSnapshot?) {
            if (s == null) { done(Repo.DEFAULT_WORKERS); return }
            val out = Repo.명단읽기(s)
            Repo.once("pdaWorkersRemoved", done = RepoLoadPeopleFiltered(out, done))
        }
    }
