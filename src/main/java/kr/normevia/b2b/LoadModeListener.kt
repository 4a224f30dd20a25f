/*
 * Reads the mode value, stores it and reports the step to loadOne, unless a newer load generation
 * has begun.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadModeListener(private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        // A newer load has started; drop this result
        if (myGen != FloorRepo.gen) return
        // Only the exact string "insp" selects that mode; any other value, including null from a
        // missing node, becomes "unm".
        FloorRepo.setMode(if (s.value == "insp") "insp" else "unm")
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "모드")
    }
}
