package kr.normevia.b2b

// 수량 입력 확정(단건) — 검수 수량을 넘기고 성공음, 실패는 fail로 알린다
class AskQtyCommit(private val row: Row, private val qty: Int?, private val activity: MainActivity) : () -> Unit {
    /**
     * The success beep always plays, even when setInspection reports a failure through fail.
     */
    override fun invoke() {
        Repo.setInspection(row, qty) { m -> activity.fail(m) }
        activity.beep("success")
    }
}
