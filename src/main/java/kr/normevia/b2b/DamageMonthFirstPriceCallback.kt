/*
 * Handles one price-table result while findPriceNext walks order by index. It remembers the first
 * nonempty barcode it sees, stops on a positive price, and otherwise moves on to the next index.
 */
package kr.normevia.b2b

import kotlin.jvm.internal.Ref

internal class DamageMonthFirstPriceCallback(
    private val barcodeOnly: Ref.ObjectRef<String>,
    private val done: (DamageMonthActivity.찾음) -> Unit,
    private val order: ArrayList<String>,
    private val index: Int,
    private val fallback: String,
    private val itemKey: String,
    private val activity: DamageMonthActivity
) : (DamageMonthActivity.단가표) -> Unit {
    override fun invoke(entry: DamageMonthActivity.단가표) {
        val product = lookupPrice(fallback, itemKey, activity, entry)
        // barcodeOnly is shared by every step of the chain, so only the first nonempty barcode is
        // kept.
        if (product != null && product.b.isNotEmpty() && barcodeOnly.element.isEmpty()) barcodeOnly.element = product.b
        if (product != null && product.p > 0) {
            // An empty barcode falls back to fallback. The day reported is order[index].
            done(DamageMonthActivity.찾음(product.p, product.b.ifEmpty { fallback }, order[index]))
            return
        }
        findPriceNext(order, activity, done, barcodeOnly, fallback, itemKey, index + 1)
    }
}
