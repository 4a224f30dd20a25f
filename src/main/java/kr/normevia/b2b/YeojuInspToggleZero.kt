/*
 * Stateless quantity update that resets any value to zero
 */
package kr.normevia.b2b

internal object YeojuInspToggleZero : Function1<Int, Int> {
    override fun invoke(it: Int): Int = 0
}
