/*
 * Deletes photos in two steps: a Realtime Database transaction drops each list entry whose url is
 * in targetUrls, and only after it commits are the targetPaths objects deleted from Firebase
 * Storage. Whether it succeeds or fails, the activity leaves selection mode, clears its selection
 * and reloads.
 */
package kr.normevia.b2b

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.storage.FirebaseStorage

class PhotoActivityDeleteHandler internal constructor(
    private val targetUrls: Set<String>,
    private val targetPaths: List<String>,
    private val activity: PhotoActivity,
) : Transaction.Handler {
    override fun doTransaction(data: MutableData): Transaction.Result {
        val cur = (data.value as? List<*>)
            ?: return Transaction.success(data)
        val rest = cur.filter { item ->
            val url = ((item as? Map<*, *>)?.get("url"))?.toString() ?: ""
            url !in targetUrls
        }
        // Writing null instead of an empty list removes the node, so deleting both of two entries
        // leaves no list behind.
        data.value = if (rest.isEmpty()) null else rest
        return Transaction.success(data)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (error == null && committed) {
            val storage = FirebaseStorage.getInstance()
            targetPaths.forEach { path -> runCatching { storage.getReference(path).delete() } }
        } else if (!activity.isFinishing) {
            Toast.makeText(activity, "지우지 못했습니다: ${error?.message ?: "취소됨"}", Toast.LENGTH_LONG).show()
        }
        activity.selMode = false
        activity.sel.clear()
        activity.load()
    }
}
