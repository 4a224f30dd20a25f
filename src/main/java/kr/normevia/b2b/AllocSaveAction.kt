/*
 * Writes the allocation dialog's per-destination counts to the database and then closes the
 * dialog. Each input triple becomes one entry keyed by activity.k(dest). The whole map replaces
 * the node under destAlloc for the activity's date.
 */
package kr.normevia.b2b

import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

// 저장
        internal class AllocSaveAction(
            private val inputs: ArrayList<Triple<String, EditText, EditText>>,
            private val activity: MemberActivity,
            private val batch: String,
            private val bc0: String,
            private val dialog: AlertDialog,
            private val name: String
        ) : Function0<Unit> {
            override fun invoke() {
                val m = HashMap<String, Any>()
                inputs.forEach { (dest, shpEt, mapEt) ->
                    val k = activity.k(dest)
                    m[k] = mapOf(
                        "dest" to dest,
                        "shp" to (shpEt.text.toString().toIntOrNull() ?: 0),
                        "map" to (mapEt.text.toString().toIntOrNull() ?: 0),
                        "at" to System.currentTimeMillis(),
                        "worker" to Repo.worker)
                }
                // The node key is batch plus bc0, or batch plus name when bc0 is empty. For
                // example, batch "2" with an empty bc0 yields k("2|" + name).
                Repo.db.getReference("destAlloc/${activity.date}/${activity.k("$batch|${bc0.ifEmpty { name }}")}")
                    .setValue(m)
                    .addOnFailureListener { Toast.makeText(activity, "저장 실패: ${it.message}", Toast.LENGTH_SHORT).show() }
                // The dialog closes as soon as the write starts, not after it finishes, so a
                // failed write only shows a toast.
                dialog.dismiss()
            }
        }
