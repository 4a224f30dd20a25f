/*
 * Takes a list of day keys, keeps those not already in order, and starts the remaining-price
 * search over them from index 0.
 */
package kr.normevia.b2b

import kotlin.jvm.internal.Ref

internal class DamageMonthFilterCallback(
    private val order: ArrayList<String>,
    private val done: (DamageMonthActivity.찾음) -> Unit,
    private val barcodeOnly: Ref.ObjectRef<String>,
    private val activity: DamageMonthActivity,
    private val fallback: String,
    private val itemKey: String
) : (List<String>) -> Unit {
    override fun invoke(days: List<String>) {
        // Filtering keeps the incoming order and reversing flips it. For example, [d1, d2, d3]
        // with d2 in order is searched as [d3, d1].
        findPriceRest(
            done,
            barcodeOnly,
            activity,
            fallback,
            itemKey,
            days.filter { it !in order }.reversed(),
            0
        )
    }
}
