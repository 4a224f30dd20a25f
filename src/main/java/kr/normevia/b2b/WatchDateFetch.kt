/*
 * Loads one date's rows with a one-shot get, upserts each child into Repo, then starts
 * Repo.attachDelta for later changes. Each callback and each delayed retry first checks
 * Repo.지난세대(내세대) and stops when it is true. At most two attempts run (tryNo 1 and 2), and both
 * outcomes end in Repo.tellOnce with the shared 알렸다 flag.
 */
package kr.normevia.b2b

import com.google.firebase.database.DatabaseReference
import kotlin.jvm.internal.Ref

/** 그날 자료를 받아 옴 — 비어 있거나 실패하면 700ms 뒤 한 번 더 시도 */
internal class WatchDateFetch(
    private val 내세대: Long,
    private val ref: DatabaseReference,
    private val 알렸다: Ref.BooleanRef,
    private val onReady: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (Repo.지난세대(내세대)) return
        grab(ref, 내세대, 알렸다, onReady, 1)
    }

    private fun grab(
        ref: DatabaseReference, 내세대: Long,
        알렸다: Ref.BooleanRef,
        onReady: () -> Unit, tryNo: Int,
    ) {
        ref.get()
            .addOnSuccessListener { s ->
                if (Repo.지난세대(내세대)) return@addOnSuccessListener
                s.children.forEach { Repo.upsert(it) }
                // 첫 시도에 비어 있으면 한 번 더 받아 봄
                if (Repo.rows.isEmpty() && tryNo < 2) {
                    Repo.main.postDelayed({
                        if (!Repo.지난세대(내세대)) grab(ref, 내세대, 알렸다, onReady, tryNo + 1)
                    }, 700)
                    return@addOnSuccessListener
                }
                // This is also reached when tryNo is 2 and rows are still empty.
                Repo.invReady = true
                Repo.tellOnce(알렸다, onReady)
                Repo.notifyChanged()
                Repo.attachDelta(ref, 내세대)
            }
            .addOnFailureListener {
                if (Repo.지난세대(내세대)) return@addOnFailureListener
                // 첫 시도가 실패하면 한 번 더
                if (tryNo < 2) {
                    Repo.main.postDelayed({
                        if (!Repo.지난세대(내세대)) grab(ref, 내세대, 알렸다, onReady, tryNo + 1)
                    }, 700)
                    return@addOnFailureListener
                }
                // After a second failure invReady becomes false, but attachDelta still runs, and
                // notifyChanged is not called on this path.
                Repo.invReady = false
                Repo.tellOnce(알렸다, onReady)
                Repo.attachDelta(ref, 내세대)
            }
    }
}
