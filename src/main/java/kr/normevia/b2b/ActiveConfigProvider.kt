package kr.normevia.b2b

// 카메라 화면의 수량 설정 — 부를 때마다 지금 선택된 줄(active)을 읽는다. 없으면 null.
class ActiveConfigProvider(private val activity: MainActivity) : () -> BarcodeCamActivity.BarcodeCamConfig? {
    /**
     * Because active is read on each call, a row chosen later is still used.
     */
    override fun invoke(): BarcodeCamActivity.BarcodeCamConfig? =
        activity.active?.let { r ->
            BarcodeCamActivity.BarcodeCamConfig(
                r.name,
                r.inspection,
                r.mapping,
                r.barcode,
                r.logistics,
                "매핑"
            ) { n ->
                // 값이 바뀐 때만 검수 수량을 넘긴다
                if (n != r.inspection) {
                    Repo.setInspection(r, n) { m -> activity.fail(m) }
                    // The done beep plays when the new count reaches or exceeds the mapping.
                    activity.beep(if (n >= r.mapping) "done" else "success")
                }
            }
        }
}
