/*
 * Completion callback for the unready reload that posts the activity's render() onto the UI
 * thread.
 */
package kr.normevia.b2b

class DestCardRenderAfterUnready(private val activity: BatchDetailActivity) : () -> Unit {
  override operator fun invoke() {
                                                    activity.runOnUiThread { activity.render() }
                                                }
}
