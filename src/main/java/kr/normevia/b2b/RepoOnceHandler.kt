/*
 * Adapter that forwards each once-read reply to Repo.onceAnswer, together with the shared answered
 * flag and the marker object.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref

internal class RepoOnceHandler(private val answered: Ref.BooleanRef, private val marker: Any, private val done: (DataSnapshot?) -> Unit) : (DataSnapshot?) -> Unit {
            override fun invoke(it: DataSnapshot?) = Repo.onceAnswer(answered, marker, done, it)
        }
