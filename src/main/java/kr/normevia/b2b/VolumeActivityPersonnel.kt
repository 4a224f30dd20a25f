/*
 * Counts one day's staff per shift and hands the three counts, a source label and overtime minutes
 * to 인원적기. When the day has rows, each row's in and out times choose a shift through AttendOcr.조
 * and add overtime. Otherwise the previous work day's roster is read, and each name's default
 * start time picks the shift.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.collections.ArrayDeque

class VolumeActivityPersonnel(
    private val dy: VolumeActivity.Day,
    private val g: Int,
    private val activity: VolumeActivity,
    private val 할것: ArrayDeque<VolumeActivity.Day>
) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        if (s.childrenCount > 0) {
            val c = IntArray(3)
            var ot = 0
            s.children.forEach { r ->
                val i = r.child("in").value?.toString().orEmpty()
                val o = r.child("out").value?.toString().orEmpty()
                val nm = r.child("name").value?.toString().orEmpty()
                // 조 must return 0, 1 or 2, or this index is out of range for IntArray(3).
                c[AttendOcr.조(nm, i, dy.key)]++
                ot += AttendOcr.연장분(i, o) ?: 0
            }
            VolumeActivity.인원적기(g, activity, dy, 할것, c[0], c[1], c[2], "기록", ot)
        } else {
            // 당일 기록이 없으면 전일 명단으로 조별 인원 추정
            val prev = FloorRepo.prevWorkKey(dy.key)
            // Both the success and failure listeners call 인원적기, so the day's pipeline goes on even
            // when this read fails.
            Repo.db.getReference("personnelByDate/$prev/rows").get()
                .addOnSuccessListener { sp ->
                    val c = IntArray(3)
                    sp.children.forEach { r ->
                        val nm = r.child("name").value?.toString()?.trim().orEmpty()
                        // Blank names are not counted.
                        if (nm.isNotEmpty()) c[AttendOcr.조(nm, AttendOcr.기본출근(nm, dy.key), dy.key)]++
                    }
                    // The label is "명단" only when some roster name was counted, and blank
                    // otherwise.
                    VolumeActivity.인원적기(g, activity, dy, 할것, c[0], c[1], c[2], if (c.sum() > 0) "명단" else "")
                }
                .addOnFailureListener { VolumeActivity.인원적기(g, activity, dy, 할것, 0, 0, 0, "") }
        }
    }
}
