/*
 * Sums row counts for one name and barcode into remaining and completion values.
 */
package kr.normevia.b2b

// ── 뷰 모델 ─────────────────────────────────
data class Item(val name: String, val barcode: String, val rows: List<Row>) {
    val mapping get() = rows.sumOf { it.mapping }          // 매핑수
    val inspection get() = rows.sumOf { it.inspection }    // 검수수
    val remain get() = mapping - inspection
    val done get() = mapping > 0 && inspection >= mapping
    /**
     * Outside YEOJU mode, shows only the first row's batch, so rows must be nonempty.
     */
    val batchLabel get() = if (Repo.mode == "YEOJU") "" else Repo.fmtBatch(rows[0].batch)
}
