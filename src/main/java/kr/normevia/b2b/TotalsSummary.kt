/*
 * Reads totals for whatever batch the activity holds at call time.
 */
package kr.normevia.b2b

// 현재 회차의 합계(납품·배송·매핑·검수·차이)
class TotalsSummary(private val activity: MainActivity) : () -> List<Pair<String, Int?>> {
    override fun invoke(): List<Pair<String, Int?>> {
        val t = Repo.totals(activity.batch)
        // Fixed label order; values stay nullable as Int? allows.
        return listOf("납품" to t.delivery, "배송" to t.shipping, "매핑" to t.mapping, "검수" to t.inspection, "차이" to t.diff)
    }
}
