/*
 * Converts the snapshot with snapToReady, stores the result and reports the step to loadOne.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadReadyListener(private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        // Checked before setReady, so a stale load cannot overwrite data from a newer one.
        if (myGen != FloorRepo.gen) return
        FloorRepo.setReady(FloorRepo.snapToReady(s))
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "출고준비")
    }
}
