package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

/**
 * Order-count callback. It takes the key and snapshot, writes the order total into the shared ref,
 * then hands every ref to 주문출고적기.
 */
class VolumeActivityOrderCount(
    private val order: Ref.IntRef,
    private val ship: Ref.IntRef,
    private val g: Int,
    private val activity: VolumeActivity,
    private val 줄수: Ref.IntRef,
    private val dy: VolumeActivity.Day,
    private val 오늘: String,
    private val 할것: ArrayDeque<VolumeActivity.Day>
) : (String, DataSnapshot?) -> Unit {
    override fun invoke(key: String, s: DataSnapshot?) {
        // A null snapshot or no children gives 0, so 주문출고적기 still runs with a defined count.
        order.element = s?.children?.sumOf { kr.normevia.b2b.Repo.num(it.child("orderCount").value) } ?: 0
        VolumeActivity.주문출고적기(order, ship, g, activity, 줄수, dy, 오늘, 할것)
    }
}
