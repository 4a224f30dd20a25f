package kr.normevia.b2b

/**
 * Runs after the ready reload; render must happen on the UI thread.
 */
class DestCardRenderAfterReady(private val `$this`: BatchDetailActivity) : () -> Unit {
  override operator fun invoke() {
                                                    `$this`.runOnUiThread { `$this`.render() }
                                                }
}
