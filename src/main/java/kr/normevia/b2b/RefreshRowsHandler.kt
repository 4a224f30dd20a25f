package kr.normevia.b2b

// 줄을 다시 받아 온 뒤 UI 스레드에서 표를 다시 그리고 끝나면()을 부른다.
class RefreshRowsHandler(private val activity: MainActivity) : (() -> Unit) -> Unit {
    override fun invoke(끝나면: () -> Unit) {
        // The refresh callback may not run on the main thread, so drawing is moved to the UI
        // thread.
        Repo.refreshRows {
            activity.runOnUiThread { activity.refresh(); 끝나면() }
        }
    }
}
