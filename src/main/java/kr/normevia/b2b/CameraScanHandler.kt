package kr.normevia.b2b

// 카메라 스캔도 수동 스캔과 같은 스캔처리 길을 탄다 — "카메라" 표식과 알림만 실어 보낸다.
class CameraScanHandler(
    private val activity: MainActivity
) : (String, (String, Boolean) -> Unit) -> Unit {
    /**
     * The code string is passed through unchanged; only the path label differs from a manual scan.
     */
    override fun invoke(code: String, 알림: (String, Boolean) -> Unit) {
        activity.스캔처리(code, "카메라", 알림)
    }
}
