/*
 * Passes camera scans, trimmed and lowercased, to the activity's scan routine as camera input
 */
package kr.normevia.b2b

internal class YeojuInspScanHandler(private val activity: YeojuInspActivity) : Function2<String, (String, Boolean) -> Unit, Unit> {
    override fun invoke(code: String, 알림: (String, Boolean) -> Unit) {
        activity.스캔처리(code.trim().lowercase(), "카메라", 알림)
    }
}
