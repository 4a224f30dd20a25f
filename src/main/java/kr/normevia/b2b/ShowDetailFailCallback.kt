package kr.normevia.b2b

// showDetail 처리 중 실패 메시지를 화면의 fail로 넘긴다.
internal class ShowDetailFailCallback(private val activity: MainActivity) : Function1<String, Unit> {
    /**
     * Passes the message through unchanged to the activity's fail handler.
     */
    override fun invoke(msg: String) { activity.fail(msg) }
}
