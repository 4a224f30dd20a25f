/*
 * Callback that re-renders the batch detail screen on the UI thread.
 */
package kr.normevia.b2b

class BatchDetailChangedRender(private val activity: BatchDetailActivity) : () -> Unit {
  override operator fun invoke() {
                activity.runOnUiThread { activity.render() }
            }
}
