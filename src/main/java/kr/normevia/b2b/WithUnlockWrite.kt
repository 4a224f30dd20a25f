/*
 * Runs work and calls Repo.closeGate on success or failure. When a failure comes with retry true,
 * it reruns through Repo.withUnlock with retry false; otherwise fail gets the error message.
 */
package kr.normevia.b2b

import com.google.android.gms.tasks.Task

internal class WithUnlockWrite(
    private val work: () -> Task<Void>,
    private val retry: Boolean,
    private val fail: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        work()
            .addOnSuccessListener { Repo.closeGate() }
            .addOnFailureListener { e ->
                Repo.closeGate()
                if (retry) Repo.withUnlock(work, fail, false)
                else fail("저장하지 못했습니다\n" + (e.message ?: ""))
            }
    }
}
