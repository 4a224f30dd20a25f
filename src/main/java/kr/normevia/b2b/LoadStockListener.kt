/*
 * Extracts marks from the snapshot with marksOf, stores them and reports to loadOne, dropping
 * results from an older generation.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadStockListener(private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        // Unlike the member and Brk listeners, the check comes before parsing, so stale snapshots
        // are not parsed at all.
        if (myGen != FloorRepo.gen) return
        FloorRepo.setMarks(FloorRepo.marksOf(s))
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "대량·도크")
    }
}
