/*
 * Builds the damage record for the first row once it is given the photo URLs, and writes it to the
 * given reference. The record carries the name, the barcode, the activity's type, the route for
 * that name, the worker, a write-time timestamp, the batches map and the URLs. After a successful
 * write, each batch gets a log entry under the activity's date, a toast confirms, the pick is
 * cleared and the screen closes.
 */
package kr.normevia.b2b

internal class DamageActivitySaveRecord(
    private val first: FloorRepo.Row,
    private val activity: DamageActivity,
    private val batches: kotlin.collections.HashMap<String, Any?>,
    private val ref: com.google.firebase.database.DatabaseReference,
    private val dialog: androidx.appcompat.app.AlertDialog
) : (List<String>) -> Unit {

    override fun invoke(urls: List<String>) {
        val e = mapOf(
            "name" to first.name, "barcode" to first.barcode, "type" to activity.type,
            "route" to activity.route(first.name), "worker" to Repo.worker,
            "at" to System.currentTimeMillis(), "batches" to batches, "photos" to urls
        );
        // The dialog closes on completion; only a successful write logs the batches and finishes
        // the screen, a failed one is reported and the form comes back to be saved again.
        ref.setValue(e).addOnCompleteListener { t ->
            dialog.dismiss()
            if (!t.isSuccessful) {
                android.widget.Toast.makeText(activity, "등록하지 못했습니다: ${t.exception?.message ?: ""}", android.widget.Toast.LENGTH_LONG).show()
                activity.폼?.show(); return@addOnCompleteListener
            }
            // 배치별 등록 로그
            batches.values.forEach { o ->
                val b = o as Map<String, Any?>
                // push() gives each log entry its own key so batches don't overwrite each other;
                // these writes aren't awaited before the screen finishes.
                Repo.db.getReference("damageLog/" +
                        activity.date).push().setValue(
                    mapOf(
                        "at" to System.currentTimeMillis(), "who" to Repo.worker,
                        "kind" to "add", "name" to first.name,
                        "batch" to b["batch"], "boxes" to b["boxes"], "type" to
                                activity.type
                    )
                )
            }
            android.widget.Toast.makeText(
                activity, "등록됐습니다", android.widget.Toast.LENGTH_SHORT
            ).show()
            activity.pick = null; activity.finish()
        }
    }
}
