/*
 * Quantity update that replaces the current value with n, as ApplyQty writes it
 */
package kr.normevia.b2b

internal class YeojuInspFixedQty(private val n: Int) : Function1<Int, Int> {
    override fun invoke(it: Int): Int = n
}
