/*
 * Turns each child of the snapshot into a Brk row and, if this load's generation is still current,
 * stores the rows in FloorRepo. It then hands the step on to loadOne with the shared progress
 * state.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadBrkListener(private val myGen: Int, private val key: String, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (String, DataSnapshot?) -> Unit {
    override fun invoke(ignored: String, s: DataSnapshot?) {
        val l = ArrayList<FloorRepo.Brk>()
        // A null snapshot leaves the list empty, so an empty Brk list is still stored.
        s?.children?.forEach {
            // Missing fields become empty strings, path is also upper-cased, and orderCount goes
            // through Repo.num.
            l.add(FloorRepo.Brk(it.child("dest").value?.toString()?.trim().orEmpty(), it.child("prodName").value?.toString()?.trim().orEmpty(), it.child("barcode").value?.toString()?.trim().orEmpty(), Repo.num(it.child("orderCount").value), it.child("company").value?.toString()?.trim().orEmpty(), it.child("path").value?.toString()?.trim()?.uppercase().orEmpty(), it.child("center").value?.toString()?.trim().orEmpty()))
        }
        if (myGen != FloorRepo.gen) return
        // brkFor records which key the stored rows belong to.
        FloorRepo.setBrk(l); FloorRepo.brkFor = key
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "속보")
    }
}
