/*
 * Does the same step as the first-price callback, but walks remaining through findPriceRest and
 * never writes barcodeOnly.
 */
package kr.normevia.b2b

import kotlin.jvm.internal.Ref

internal class DamageMonthNextPriceCallback(
    private val done: (DamageMonthActivity.찾음) -> Unit,
    private val remaining: List<String>,
    private val index: Int,
    private val fallback: String,
    private val itemKey: String,
    private val activity: DamageMonthActivity,
    private val barcodeOnly: Ref.ObjectRef<String>
) : (DamageMonthActivity.단가표) -> Unit {
    override fun invoke(entry: DamageMonthActivity.단가표) {
        val product = lookupPrice(fallback, itemKey, activity, entry)
        // A null product or a price of zero or less counts as no match. The search then moves on
        // with index + 1 and the same shared barcodeOnly.
        if (product != null && product.p > 0) {
            done(DamageMonthActivity.찾음(product.p, product.b.ifEmpty { fallback }, remaining[index]))
            return
        }
        findPriceRest(done, barcodeOnly, activity, fallback, itemKey, remaining, index + 1)
    }
}
