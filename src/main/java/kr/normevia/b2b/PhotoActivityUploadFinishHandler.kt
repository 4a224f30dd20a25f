/*
 * Appends the uploaded photo entries to a Realtime Database list inside a transaction, then
 * finishes up in onComplete. On commit, each okFiles file is removed from the activity's stage and
 * stageUrl and deleted from disk, the stage is redrawn, the dialog is closed and the list is
 * reloaded; badFiles only produces a count toast. On failure only the dialog closes, so the staged
 * files stay for a retry.
 */
package kr.normevia.b2b

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import java.io.File

class PhotoActivityUploadFinishHandler internal constructor(
    private val items: List<Map<String, Any?>>,
    private val dialog: AlertDialog,
    private val activity: PhotoActivity,
    private val okFiles: List<File>,
    private val badFiles: List<File>,
) : Transaction.Handler {
    override fun doTransaction(data: MutableData): Transaction.Result {
        // A missing or non-list node starts as an empty list, so the first upload creates the
        // list.
        val cur = (data.value as? List<*>)?.toMutableList() ?: mutableListOf()
        cur.addAll(items)
        data.value = cur
        return Transaction.success(data)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (error == null && committed) {
            okFiles.forEach { file ->
                activity.stage.remove(file)
                activity.stageUrl.remove(file)
                file.delete()
            }
            activity.drawStage()
            dialog.dismiss()
            activity.load()
            if (badFiles.isNotEmpty()) {
                Toast.makeText(
                    activity,
                    "${badFiles.size}장은 아직 못 올렸습니다. 다시 등록을 눌러 주세요.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        } else {
            dialog.dismiss()
            if (!activity.isFinishing) {
                Toast.makeText(
                    activity,
                    "등록하지 못했습니다: ${error?.message ?: "취소됨"}\n" +
                        "대기 목록은 그대로 두었습니다. 다시 등록을 눌러 주세요.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
