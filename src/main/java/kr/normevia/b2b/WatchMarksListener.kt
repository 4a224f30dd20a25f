/*
 * Listens for marks changes under one date key and stores them in FloorRepo, redrawing only when
 * that date is shown and the marks differ.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// 표시 중인 날짜의 marks가 바뀌었을 때만 화면 갱신
internal class WatchMarksListener(private val key: String) : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        if (FloorRepo.표시날짜 != key) return
        val m = FloorRepo.marksOf(s)
        if (m == FloorRepo.marks) return
        FloorRepo.marks = m
        Repo.화면갱신()
    }

    /**
     * Cancellation is ignored, so the marks keep their last value.
     */
    override fun onCancelled(e: DatabaseError) {}
}
