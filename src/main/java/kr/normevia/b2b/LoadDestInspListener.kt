/*
 * Builds a two-level map from the snapshot, from outer child key to inner child key to the
 * Repo.num of its value. If the generation is still current, it stores the map and reports the
 * step to loadOne.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadDestInspListener(private val myGen: Int, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val key: String, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        val m = HashMap<String, MutableMap<String, Int>>()
        for (r in s.children) {
            val inner = HashMap<String, Int>()
            for (d in r.children) {
                // checkNotNull throws IllegalStateException for a keyless child, which ends the
                // parse before anything is stored.
                inner[checkNotNull(d.key)] = Repo.num(d.value)
            }
            m[checkNotNull(r.key)] = inner
        }
        if (myGen != FloorRepo.gen) return
        FloorRepo.setDestInsp(m)
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "배송처검수")
    }
}
