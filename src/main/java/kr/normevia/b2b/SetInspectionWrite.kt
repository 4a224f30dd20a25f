/*
 * Deferred write: each invoke sends payload to ref as one updateChildren call and returns its
 * Task.
 */
package kr.normevia.b2b

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference

internal class SetInspectionWrite(
    private val ref: DatabaseReference,
    private val payload: Map<String, Any>,
) : () -> Task<Void> {
    override fun invoke(): Task<Void> = ref.updateChildren(payload)
}
