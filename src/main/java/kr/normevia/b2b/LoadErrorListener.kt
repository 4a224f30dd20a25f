/*
 * Records a failed read in the shared err holder and still passes the step on to loadOne, with no
 * generation check. It reports under the same label as LoadBrkListener.
 */
package kr.normevia.b2b

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadErrorListener(private val err: ObjectRef<Throwable?>, private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val lateMark: Any) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        err.element = it
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "속보")
    }
}
