/*
 * Empties the activity's selection, then redraws the bar and then the list so both show the
 * cleared set.
 */
package kr.normevia.b2b

internal class DamageActivityClearSelection(
    private val activity: DamageActivity,
    private val list: android.widget.LinearLayout,
    private val bar: android.widget.LinearLayout
) : () -> Unit {

    override fun invoke() {
        activity.sel.clear()
        activity.drawBar(bar, activity, list)
        activity.drawList(list)
    }
}
