package kr.normevia.b2b

data class Row(
    val key: String,
    var name: String = "",
    var batch: String = "",
    var delivery: Int = 0,    // 납품
    var shipping: Int = 0,    // 출고
    var mapping: Int = 0,     // 매핑
    var inspection: Int = 0,  // 검수완료
    var barcode: String = "",
    var logistics: String = "",// 물류사(배송사)
    var batchNum: Int = 0,    // 배치번호
    var waterChecked: Boolean = false, // 수분 검수를 끝냈는지
    var waterPartial: Int = 0, // 수분 부분 검수 수량
) {
    /**
     * Goes negative when inspection passes mapping, e.g. mapping 5, inspection 7 gives -2.
     */
    val remain: Int get() = mapping - inspection
    /**
     * A row with mapping 0 is never done, whatever inspection is.
     */
    val done: Boolean get() = mapping > 0 && inspection >= mapping
}
