/*
 * Completion callback for the ready reload that posts the activity's render() onto the UI thread.
 */
package kr.normevia.b2b

class DestCardRenderAfterReady(private val activity: BatchDetailActivity) : () -> Unit {
  override operator fun invoke() {
                                                    activity.runOnUiThread { activity.render() }
                                                }
}
