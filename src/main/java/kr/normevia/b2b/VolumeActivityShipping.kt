/*
 * Sums the shipping values of a day's rows and counts those rows, skipping header rows. The two
 * results go into the shared ship and 줄수 refs. 주문출고적기 is then called with the same refs that the
 * order callbacks pass it.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

class VolumeActivityShipping(
    private val ship: Ref.IntRef,
    private val 줄수: Ref.IntRef,
    private val order: Ref.IntRef,
    private val g: Int,
    private val activity: VolumeActivity,
    private val dy: VolumeActivity.Day,
    private val 오늘: String,
    private val 할것: ArrayDeque<VolumeActivity.Day>
) : (DataSnapshot) -> Unit {
    override fun invoke(s: DataSnapshot) {
        var t = 0
        var n = 0
        s.children.forEach { r ->
            val nm = r.child("name").value?.toString().orEmpty()
            val bt = r.child("batch").value?.toString().orEmpty()
            // 상품코드명/배차번호 헤더 줄 스킵
            if (nm.contains("상품코드명") || bt.contains("배차번호")) return@forEach
            t += kr.normevia.b2b.Repo.num(r.child("shipping").value)
            // Only data rows are counted, so a snapshot of header rows alone gives 0 for both t
            // and n.
            n++
        }
        // Both refs are written before 주문출고적기 so it sees this day's totals together.
        ship.element = t
        줄수.element = n
        VolumeActivity.주문출고적기(order, ship, g, activity, 줄수, dy, 오늘, 할것)
    }
}
