/*
 * Builds plain-text shortage reports from shipment rows whose shipped quantity exceeds the mapped
 * quantity, routed to DC or TC sections by matching Brk records. 보고문 indexes the Brk list by
 * barcode and by lowercased name, skips damage-marked rows looked up through dmgKeyOf keys, and
 * merges the remaining rows into per-product P groups via 넣기. 배분 then spreads each group's total
 * over its batches for the batch lines. 선택보고문, 업체찾기, 경로찾기 and 제목 build single-product reports with
 * the same batch-line format and the same company rule.
 */
package kr.normevia.b2b

/** 미입고(부족) 보고문 생성. */
object Miipgo {

    /**
     * brkOf trims and lowercases prodName and normalizes company and path; 업체찾기 and 경로찾기 compare
     * prodName directly to a lowercased name, so records should be built through brkOf.
     */
    data class Brk(
        val prodName: String,
        val barcode: String,
        val company: String,
        val path: String, // 'DC' | 'TC' | 'NONE'
        val orderCount: Int,
    )

    data class Row(
        val name: String,
        val barcode: String,
        val batch: String,
        val shipping: Int,
        val mapping: Int,
    )

    /** 배치번호: 숫자만 남겨 맨앞 0 제거(예 "0271" → "271"). (⚠ 보기용) */
    fun batchNumOf(b: String?): String {
        /**
         * Example: "B-0271" keeps digits "0271" and returns "271". With no digits, "abc" stays
         * "abc". Null or blank input gives "-". A digit run too long for Int falls back to the
         * trimmed input.
         */
        val s = (b ?: "").trim()
        val digits = s.filter { it.isDigit() }
        if (digits.isEmpty()) return if (s.isNotEmpty()) s else "-"
        return digits.toIntOrNull()?.toString() ?: (if (s.isNotEmpty()) s else "-")
    }

    /** 손상건 식별 키(djb2 xor 변형, 32비트, base36). */
    fun dmgKeyOf(name: String, barcode: String, batch: String): String {
        val s = "${name.trim()}|${barcode.trim()}|${batch.trim()}"
        var h = 5381L
        for (ch in s) {
            // Masking after every step keeps h within 32 bits, so the base36 text never has a
            // minus sign; the "|" separators keep fields from running into each other.
            h = ((h * 33L) xor ch.code.toLong()) and 0xFFFFFFFFL
        }
        return "k" + h.toString(36)
    }

    const val 최대상품 = 50
    /**
     * Concatenates all digits, and yields 0 when there are none or they overflow; "미상" therefore
     * sorts first.
     */
    private fun 번호(bt: String): Int = bt.filter { it.isDigit() }.toIntOrNull() ?: 0

    fun 경로정리(raw: String?): String {
        val u = (raw ?: "").uppercase()
        return when {
            // DC is tested first, so a value containing both, such as "dc/tc", becomes "DC".
            u.contains("DC") -> "DC"
            u.contains("TC") -> "TC"
            else -> "NONE"
        }
    }

    fun 업체정리(raw: String?): String = (raw ?: "").trim().ifEmpty { "(업체 미표기)" }

    fun brkOf(prodName: String?, barcode: String?, company: String?, path: String?, orderCount: Int): Brk =
        Brk(
            prodName = (prodName ?: "").trim().lowercase(),
            barcode = (barcode ?: "").trim(),
            company = 업체정리(company),
            path = 경로정리(path),
            orderCount = orderCount,
        )

    /**
     * total sums shortage boxes, while batches sums shipped quantities per batch; 여주 is null when
     * the group was not split.
     */
    data class P(
        val comp: String,
        val name: String,
        val barcode: String,
        var total: Int = 0,
        val batches: LinkedHashMap<String, Int> = LinkedHashMap(),
        val 여주: Boolean? = null,
    )

    /** 배분: 큰 배치번호부터 잔여 채우고, 안 맞으면 가장 큰 배치에 몰아붙임. */
    fun 배분(p: P): List<kotlin.Pair<String, Int>> {
        // The sort is stable, so batches with equal numbers keep insertion order.
        val 큰순 = p.batches.entries.map { it.key to it.value }.sortedByDescending { 번호(it.first) }
        var 남음 = p.total
        val 결과 = ArrayList<kotlin.Pair<String, Int>>()
        for ((bt, ship) in 큰순) {
            if (남음 <= 0) break
            if (ship <= 0) continue
            val 담을양 = minOf(ship, 남음)
            결과.add(bt to 담을양)
            남음 -= 담을양
        }
        // Example: total 30 with batches {1:20, 2:15} takes 15 from batch 2 and 15 from batch 1.
        // Total 50 leaves 15 over, which is added as a second entry for batch 2.
        if (남음 > 0 && 큰순.isNotEmpty()) 결과.add(큰순[0].first to 남음)
        return 결과.sortedBy { 번호(it.first) } // 배치번호 낮은 순
    }

    /** 보고문 생성. want=DC|TC, onlyComps=TC 업체필터(null=전체), isYeoju 는 UI 의 판정 함수 재사용. */
    fun 보고문(
        want: String,
        rows: Collection<Row>,
        brk: List<Brk>,
        marks: Map<String, Int>,
        onlyComps: Set<String>? = null,
        // 🐣 여주 분리: DC 부족행의 {적용수량(여주전용+전국), 여주전용} 제공 시 같은 상품을 여주그룹/평택그룹으로 나눈다. (null=분리 안 함)
        여주몫: ((Row) -> kotlin.Pair<Int, Int>?)? = null,
        isYeoju: (String, String) -> Boolean,
    ): 결과 {
        val byBar = HashMap<String, MutableList<Brk>>()
        val byName = HashMap<String, MutableList<Brk>>()
        for (r in brk) {
            if (r.barcode.isNotEmpty()) byBar.getOrPut(r.barcode) { mutableListOf() }.add(r)
            // Records with an empty barcode are reachable only by name.
            byName.getOrPut(r.prodName.trim().lowercase()) { mutableListOf() }.add(r)
        }
        val prod = LinkedHashMap<String, P>()
        for (row in rows) {
            val d = maxOf(0, row.shipping - row.mapping)
            if (d <= 0) continue
            val mk = marks[dmgKeyOf(row.name, row.barcode, row.batch)]
            // Rows marked 1, 2 or 3 are excluded; any other mark, or no mark, is kept.
            if (mk == 1 || mk == 2 || mk == 3) continue
            val bc = row.barcode.trim()
            val nm = row.name.trim().lowercase()
            // A barcode hit wins; the name is used only when the barcode is empty or unindexed.
            val hit = (if (bc.isNotEmpty()) byBar[bc] else null) ?: byName[nm]
            // Only the first matched record decides the path; unmatched rows become NONE and never
            // match want.
            val path = hit?.firstOrNull()?.path ?: "NONE"
            if (path != want) continue
            val compName = if (want == "TC") {
                val tcRows = hit?.filter { it.path == "TC" } ?: emptyList()
                if (tcRows.isEmpty()) "(업체 미확인)" else {
                    val 합 = LinkedHashMap<String, Int>()
                    tcRows.forEach { 합[it.company] = (합[it.company] ?: 0) + it.orderCount }
                    var bestNm = ""; var bestQ = -1
                    // Strict > means that on a tie the company seen first wins. Example: A 5, B 3,
                    // A 2 gives A with 7.
                    for ((cn, q) in 합) if (q > bestQ) { bestQ = q; bestNm = cn }
                    bestNm.ifEmpty { "(업체 미확인)" }
                }
            } else ""
            // An empty or null filter keeps every company.
            if (want == "TC" && onlyComps != null && onlyComps.isNotEmpty() && compName !in onlyComps) continue
            val bt = row.batch.trim().ifEmpty { "미상" }
            val 몫 = if (want == "DC") 여주몫?.invoke(row) else null
            if (몫 == null) {
                넣기(compName, nm, bc, prod, bt, row, d, row.shipping, null)
            } else {
                // 부족몫을 여주전용 몫부터 채우고 나머지는 평택(전국)으로 → 합계 보존
                val yd = minOf(d, 몫.first)
                // Example: d=10, 몫=(4,7), shipping 20 gives the Y group 4 boxes with batch
                // quantity 7, and the P group 6 boxes with 13. If 몫.first ≥ d, the P part is 0 and
                // 넣기 drops it.
                넣기(compName, nm, bc, prod, bt, row, yd, 몫.second, true)
                넣기(compName, nm, bc, prod, bt, row, d - yd, row.shipping - 몫.second, false)
            }
        }
        // Sorted by shortage before the cap, so the 최대상품 largest products are printed; totalCount
        // still counts all of them.
        val 전체 = prod.values.sortedByDescending { it.total }
        val totalCount = 전체.size
        val list = 전체.take(최대상품)
        val lines = ArrayList<String>()
        fun pushProd(p: P) {
            if (lines.isNotEmpty()) lines.add("") // 상품 블록 사이 빈 줄
            lines.add(p.name)
            lines.add(p.barcode.ifEmpty { "-" })
            for ((bt, dv) in 배분(p)) lines.add("${batchNumOf(bt)}번배차 ${쉼표(dv)}박스")
        }
        if (want == "DC") {
            // 같은 항목 = 합쳐 한 번(이름+바코드로 이미 1그룹). 여주/평택 구분해서만 각각 표기.
            // 여주 = 여주전용 플래그(여주전용+전국 몫을 줄에서 분리한 그룹) → 그 몫만 여주세션에. 평택 = 그 외.
            val ys = list.filter { it.여주 ?: isYeoju(it.barcode, it.name) }
            val ps = list.filter { !(it.여주 ?: isYeoju(it.barcode, it.name)) }
            if (ys.isNotEmpty()) { if (lines.isNotEmpty()) lines.add(""); lines.add("DC 여주 미입고"); ys.forEach { pushProd(it) } }
            if (ps.isNotEmpty()) { if (lines.isNotEmpty()) lines.add(""); lines.add("DC 평택 미입고"); ps.forEach { pushProd(it) } }
            // With no products, only the bare header is printed.
            if (ys.isEmpty() && ps.isEmpty()) lines.add("DC 미입고")
        } else {
            val groups = LinkedHashMap<String, kotlin.Pair<IntArray, MutableList<P>>>()
            for (p in list) {
                // The IntArray is a mutable running total of the company's shortage.
                val g = groups.getOrPut(p.comp) { kotlin.Pair(intArrayOf(0), mutableListOf()) }
                g.first[0] += p.total
                g.second.add(p)
            }
            // Companies are ordered by summed shortage; products inside keep their
            // descending-total order.
            for ((cn, g) in groups.entries.sortedByDescending { it.value.first[0] }) {
                if (lines.isNotEmpty()) lines.add(""); lines.add("TC ${cn} 미입고")
                g.second.forEach { pushProd(it) }
            }
        }
        if (totalCount > 최대상품) lines.add("외 ${totalCount - 최대상품}개 상품 생략")
        lines.add("")
        lines.add("확인 후 정정부탁드립니다")
        // count is the number of products before the cap.
        return 결과(lines.joinToString("\n"), totalCount)
    }

    /** 여주 분리용 안전 삽입: dd(이 그룹의 부족몫) 가 없으면 안 넣음(유령 그룹 방지), 배치별 몫도 쌓음. 여주 = true/false(null=분리 없음). */
    private fun 넣기(
        compName: String, nm: String, bc: String, prod: LinkedHashMap<String, P>,
        bt: String, row: Row, dd: Int, sh: Int, 여주: Boolean?,
    ) {
        if (dd <= 0) return
        // The lowercased name goes in the key while the display name keeps its case; the Y/P
        // suffix keeps both split halves of one product apart.
        val pk = compName + "||" + nm + "||" + bc + when (여주) { true -> "||Y"; false -> "||P"; else -> "" }
        val p = prod.getOrPut(pk) { P(compName, row.name.trim(), bc, 여주 = 여주) }
        p.total += dd
        // sh is added per batch, so repeated rows of the same batch accumulate.
        p.batches[bt] = (p.batches[bt] ?: 0) + sh
    }

    /** '선택만 보고문' 공용 조립기. 제목 + 상품명 + 바코드 + 고른 배치(번호순) ×박스. */
    fun 선택보고문(제목: String, name: String, bc: String, 고른것: List<kotlin.Pair<String, Int>>): 결과 {
        val lines = ArrayList<String>()
        lines.add(제목); lines.add("")
        lines.add(name); lines.add(bc.ifEmpty { "-" })
        var cnt = 0
        // Sorted by batch number; non-positive quantities are skipped, and if none remain the
        // result is empty with count 0.
        for ((bt, d) in 고른것.sortedBy { 번호(it.first) }) {
            if (d > 0) { lines.add("${batchNumOf(bt)}번배차 ${쉼표(d)}박스"); cnt++ }
        }
        if (cnt == 0) return 결과("", 0)
        lines.add(""); lines.add("확인 후 정정부탁드립니다")
        return 결과(lines.joinToString("\n"), cnt)
    }

    fun 업체찾기(brk: List<Brk>, name: String, bc: String): String {
        val nm = name.trim().lowercase(); val b = bc.trim()
        // Unlike 보고문, barcode and name matches are pooled instead of preferring the barcode.
        val hit = brk.filter { (b.isNotEmpty() && it.barcode == b) || it.prodName == nm }
        val tcRows = hit.filter { it.path == "TC" }
        if (tcRows.isEmpty()) return "(업체 미확인)"
        val 합 = LinkedHashMap<String, Int>()
        tcRows.forEach { 합[it.company] = (합[it.company] ?: 0) + it.orderCount }
        var bestNm = ""; var bestQ = -1
        for ((cn, q) in 합) if (q > bestQ) { bestQ = q; bestNm = cn }
        return bestNm.ifEmpty { "(업체 미확인)" }
    }

    fun 경로찾기(brk: List<Brk>, name: String, bc: String): String {
        val nm = name.trim().lowercase(); val b = bc.trim()
        // Returns the path of the first record in list order that matches.
        return brk.firstOrNull { (b.isNotEmpty() && it.barcode == b) || it.prodName == nm }?.path ?: "NONE"
    }

    fun 제목(path: String, comp: String, 여주: Boolean, word: String = "미입고"): String = when {
        // Any path other than TC or DC gets the 기타 title.
        path == "TC" -> "TC ${comp.ifEmpty { "(업체 미확인)" }} $word"
        path == "DC" && 여주 -> "DC 여주 $word"
        path == "DC" -> "DC 평택 $word"
        else -> "기타 $word"
    }

    /**
     * Uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English locale.
     */
    fun 쉼표(n: Int): String = String.format("%,d", n)

    /**
     * text is the report body; count is products or printed batch lines, depending on the builder.
     */
    data class 결과(val text: String, val count: Int)
}
