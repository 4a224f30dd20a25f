/*
 * Sets one item's inspected quantity to a chosen value, then beeps and rebuilds the list
 */
package kr.normevia.b2b

internal class YeojuInspApplyQty(private val t: YeojuInspActivity.YItem, private val activity: YeojuInspActivity, private val k: String) : Function1<Int, Unit> {
    override fun invoke(n: Int) {
        // Rejects negatives, values above a positive ship count, and the quantity already held
        if (n >= 0 && (t.ship <= 0 || n <= t.ship) && n != activity.qtyOf(k)) {
            activity.write(k, YeojuInspFixedQty(n))
            activity.beep(if (t.ship > 0 && n >= t.ship) "done" else "success")
            activity.rebuild()
        }
    }
}
