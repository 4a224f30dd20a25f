/*
 * Sets the activity's type to 작업중파손 and redraws the bar so the choice shows.
 */
package kr.normevia.b2b

internal class DamageActivitySelectWorkingType(
    private val activity: DamageActivity,
    private val bar: android.widget.LinearLayout,
    private val list: android.widget.LinearLayout
) : () -> Unit {

    override fun invoke() {
        activity.type = "작업중파손"; activity.drawBar(bar, activity, list)
    }
}
