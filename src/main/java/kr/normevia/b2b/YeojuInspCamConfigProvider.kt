/*
 * Builds the quantity panel for the active item, or null when no key is active or its item is
 * missing
 */
package kr.normevia.b2b

internal class YeojuInspCamConfigProvider(private val activity: YeojuInspActivity) : Function0<BarcodeCamActivity.수량?> {
    override fun invoke(): BarcodeCamActivity.수량? {
        val k = activity.activeKey ?: return null
        val t = activity.items[k] ?: return null
        return BarcodeCamActivity.수량(t.name, activity.qtyOf(k), t.ship, t.bc, t.lbc, "배송", YeojuInspApplyQty(t, activity, k))
    }
}
