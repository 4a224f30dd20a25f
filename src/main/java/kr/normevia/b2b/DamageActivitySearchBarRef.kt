/*
 * Wraps a redraw of the given bar, paired with the list, so it can be passed as a callback.
 */
package kr.normevia.b2b

/** drawBar 함수 참조 */
internal class DamageActivitySearchBarRef(
    private val bar: android.widget.LinearLayout,
    private val activity: DamageActivity,
    private val list: android.widget.LinearLayout
) : () -> Unit {

    override fun invoke() {
        activity.drawBar(bar, activity, list)
    }
}
