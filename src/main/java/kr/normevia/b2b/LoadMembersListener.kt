/*
 * Parses member records into a map keyed by FloorRepo.nameKey of each name. If the generation is
 * still current, it stores the map, sets brkKey to the load key and reports to loadOne.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class LoadMembersListener(private val myGen: Int, private val key: String, private val todo: Set<String>, private val finished: BooleanRef, private val myMark: Any, private val done: (Throwable?) -> Unit, private val err: ObjectRef<Throwable?>, private val lateMark: Any) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        val m = HashMap<String, FloorRepo.Member>()
        for (c in s.children) {
            // Records without a name are skipped.
            val name = c.child("name").value?.toString() ?: continue
            val rawB = c.child("batch").value?.toString().orEmpty()
            // Records whose batch is not an integer after Repo.fmtBatch are also skipped.
            val bn = Repo.fmtBatch(rawB).toIntOrNull() ?: continue
            val nk = FloorRepo.nameKey(name)
            // The name drops the literal "[B2B]" and is trimmed, code falls back to the record
            // key, and the flag is true when the trimmed batch starts with K in either case. Names
            // sharing a nameKey keep only the last record.
            m[nk] = FloorRepo.Member(nk, name.replace("[B2B]", "").trim(), c.child("code").value?.toString() ?: c.key.orEmpty(), bn, rawB.trim().uppercase().startsWith("K"))
        }
        if (myGen != FloorRepo.gen) return
        FloorRepo.setMembers(m); FloorRepo.brkKey = key
        FloorRepo.loadOne(myGen, todo, finished, myMark, key, done, err, lateMark, "배차내역")
    }
}
