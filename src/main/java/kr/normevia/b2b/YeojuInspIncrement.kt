package kr.normevia.b2b

// Adds one, capped at the shipped quantity when one is set
internal class YeojuInspIncrement(private val item: YeojuInspActivity.YItem) : Function1<Int, Int> {
    /**
     * A ship of zero or less means no cap, so the count keeps rising.
     */
    override fun invoke(q: Int): Int = if (item.ship > 0) minOf(item.ship, q + 1) else q + 1
}
