package kr.normevia.b2b

import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

/**
 * Failure path for the order read. It still calls 주문출고적기 so the day's pipeline is not left waiting.
 */
class VolumeActivityOrderFailure(
    private val order: Ref.IntRef,
    private val ship: Ref.IntRef,
    private val g: Int,
    private val activity: VolumeActivity,
    private val 줄수: Ref.IntRef,
    private val dy: VolumeActivity.Day,
    private val 오늘: String,
    private val 할것: ArrayDeque<VolumeActivity.Day>
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        // A failed read counts as zero orders rather than keeping a stale value.
        order.element = 0
        VolumeActivity.주문출고적기(order, ship, g, activity, 줄수, dy, 오늘, 할것)
    }
}
