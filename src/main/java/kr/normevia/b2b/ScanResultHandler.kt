package kr.normevia.b2b

import android.view.View

/** 스캔 1건의 결과 처리: 알림(카메라 길에서만 건네진다)을 띄우고 배너·소리·카드를 갱신한다.
 *  길 = 표식("카메라"면 실패 때 오류음만, 아니면 fail로 알린다). */
class ScanResultHandler(
    private val 알림: ((String, Boolean) -> Unit)?,
    private val activity: MainActivity,
    private val 길: String
) : (ScanResult) -> Unit {
    /**
     * This is two passes: the optional alert first, then the screen update, so the alert appears
     * even when the screen reacts differently.
     */
    override fun invoke(res: ScanResult) {
        when (res) {
            is ScanResult.Ok -> {
                // Remaining is clamped at zero, so an inspection count above the mapping shows 0,
                // not a negative number.
                알림?.invoke(
                    "${res.row.name}\n매핑 ${res.row.mapping} · 검수 ${res.insp}\n남음 ${maxOf(0, res.row.mapping - res.insp)}${if (res.finished) "  ✔ 완료" else ""}",
                    true
                )
            }

            is ScanResult.Err -> 알림?.invoke(res.msg, false)
        }
        when (res) {
            is ScanResult.Ok -> {
                activity.banner.visibility = View.VISIBLE
                activity.beep(if (res.finished) "done" else "success")
                activity.banner.setBackgroundResource(if (res.finished) R.drawable.bg_banner_done else R.drawable.bg_banner_ok)
                activity.banner.setTextColor(MainActivity.COLOR_TEXT)
                activity.banner.text = "${res.row.name}\n매핑 ${res.row.mapping} · 검수 ${res.insp}${if (res.finished) "  ✔ 완료" else ""}"
                activity.showCard(res.row)
                // 길과 무관하게 언제나 스캔칸으로 돌아간다
                activity.backToScan()
                // The scan is recorded before the done check, so the batch state read next already
                // includes this scan.
                Repo.recordScan(activity.batch)
                // 회차가 다 끝났으면 자동 마감(「전체」는 제외)
                if (activity.batch != "ALL" && Repo.batchState(activity.batch) == Repo.BatchState.DONE)
                    Repo.closeBatch(activity.batch)
            }

            is ScanResult.Err -> {
                // 카메라 길은 실패 표시 없이 오류음만 → 바로 다음 스캔으로 이어진다
                if (길 == "카메라") activity.beep("error") else activity.fail(res.msg)
            }
        }
    }
}
