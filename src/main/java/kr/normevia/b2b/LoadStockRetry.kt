/*
 * When invoked, it calls FloorRepo.pullRows and then reports the step to loadOne. There is no
 * generation check, so it reports even after a newer load has begun.
 */
package kr.normevia.b2b

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadStockRetry(private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : () -> Unit {
    override fun invoke() {
        FloorRepo.pullRows()
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "재고")
    }
}
