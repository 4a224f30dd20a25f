/*
 * Replaces the ready state from a snapshot and then calls done, with no generation check.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

class ReloadReadyListener(private val done: () -> Unit) : (DataSnapshot) -> Unit {
    override fun invoke(it: DataSnapshot) {
        FloorRepo.setReady(FloorRepo.snapToReady(it))
        done()
    }
}
