/*
 * Quantity update returning n whatever the current quantity is
 */
package kr.normevia.b2b

internal class YeojuInspToggleFixed(private val n: Int) : Function1<Int, Int> {
    override fun invoke(it: Int): Int = n
}
