/*
 * Quantity update setting the item to its ship count, read when invoked
 */
package kr.normevia.b2b

internal class YeojuInspToggleShip(private val t: YeojuInspActivity.YItem) : Function1<Int, Int> {
    override fun invoke(it: Int): Int = t.ship
}
