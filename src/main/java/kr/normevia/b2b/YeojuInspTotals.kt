/*
 * Sums shipped and inspected quantities over all keys and counts the items still short
 */
package kr.normevia.b2b

internal class YeojuInspTotals(private val activity: YeojuInspActivity) : Function0<List<Pair<String, Int>>> {
    override fun invoke(): List<Pair<String, Int>> {
        var s = 0
        var q = 0
        var l = 0
        for (k in activity.keys) {
            val sh = activity.items[k]?.ship ?: 0
            val qq = activity.qtyOf(k)
            s += sh
            q += qq
            // Only a positive ship count with fewer inspected counts, so ship 5 and qty 3 adds one
            if (sh > 0 && qq < sh) l++
        }
        return listOf("배송" to s, "검수" to q, "차이" to (s - q), "남은품목" to l)
    }
}
