/*
 * Sends the open form. It refreshes the allocation, rejects an empty one, then pushes one record
 * to missingShare/<date> in the Firebase Realtime Database. If that write succeeds, it pushes one
 * missingLog entry for each allocated row and closes the activity. sending is a shared flag that
 * blocks repeat sends while a write is pending, and it is reset only when the write fails.
 */
package kr.normevia.b2b

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref

class OpenFormSendAction(private val sending: Ref.BooleanRef,
                                     private val alloc: Ref.ObjectRef<List<Pair<FloorRepo.Row, Int>>>,
                                     private val activity: MissingActivity,
                                     private val first: FloorRepo.Row,
                                     private val rt: String,
                                     private val company: Ref.ObjectRef<String>,
                                     private val et: EditText,
                                     private val rows: List<FloorRepo.Row>,
                                     private val compEt: EditText,
                                     private val preview: TextView,
                                     ) : () -> Unit {
        override fun invoke() {
            // Ignores taps while an earlier send is in flight, and also after a successful one,
            // because the flag stays set.
            if (sending.element) return
            // Refreshes first, so alloc is read only after openFormRefresh has had the chance to
            // update it from the current fields.
            openFormRefresh(
                et,
                alloc,
                activity,
                rows,
                company,
                compEt,
                preview,
                rt,
                first
            )
            if (alloc.element.isEmpty()) {
                Toast.makeText(activity, "미매입 박스 수를 1 이상 넣어 주세요", Toast.LENGTH_SHORT).show()
                return
            }
            // Set before the asynchronous write, so a second invoke returns early until the
            // failure branch clears it.
            sending.element = true
            // Keyed by each row's key, so if alloc holds duplicate keys, only the last entry's
            // batch, box count and shipping are kept.
            val batches = HashMap<String, Map<String, Any?>>()
            for ((r, n) in alloc.element) batches[r.key] = mapOf(
                "batch" to r.batch, "boxes" to n, "ship0" to r.shipping
            )
            // boxes is the total over alloc; for example, allocations of 2 and 3 boxes give 5. at
            // is the device clock in milliseconds.
            val e = mapOf(
                "name" to first.name, "barcode" to first.barcode,
                "route" to rt, "company" to company.element,
                "worker" to Repo.worker, "at" to System.currentTimeMillis(),
                "boxes" to alloc.element.sumOf { it.second }, "batches" to batches
            )
            Repo.db.getReference("missingShare/" + activity.date).push().setValue(e)
                .addOnCompleteListener { t ->
                    if (!t.isSuccessful) {
                        // Clearing the flag lets the user retry after a failed write; the toast is
                        // skipped when the activity is already finishing.
                        sending.element = false
                        if (!activity.isFinishing) {
                            Toast.makeText(
                                activity,
                                "등록하지 못했습니다: " + (t.exception?.message ?: "연결 실패"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        return@addOnCompleteListener
                    }
                    // Writes one "add" entry per allocated row, and only after the share record
                    // has succeeded. These log writes are not checked for completion.
                    for ((r, n) in alloc.element) Repo.db.getReference("missingLog/" + activity.date)
                        .push().setValue(
                            mapOf(
                                "at" to System.currentTimeMillis(),
                                "who" to Repo.worker,
                                "kind" to "add",
                                "name" to first.name,
                                "batch" to r.batch,
                                "boxes" to n,
                                "company" to company.element
                            )
                        )
                    Toast.makeText(activity, "등록됐습니다", Toast.LENGTH_SHORT).show()
                    // Closing ends the form while sending is still true, so this instance cannot
                    // start another send.
                    activity.finish()
                }
        }
    }
