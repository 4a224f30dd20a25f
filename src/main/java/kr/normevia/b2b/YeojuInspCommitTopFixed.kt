/*
 * Quantity update that ignores the current value and always yields n
 */
package kr.normevia.b2b

internal class YeojuInspCommitTopFixed(private val n: Int) : Function1<Int, Int> {
    override fun invoke(it: Int): Int = n
}
