/*
 * Sets the activity's type to 입고파손 and redraws the bar so the choice shows.
 */
package kr.normevia.b2b

internal class DamageActivitySelectIncomingType(
    private val activity: DamageActivity,
    private val bar: android.widget.LinearLayout,
    private val list: android.widget.LinearLayout
) : () -> Unit {

    override fun invoke() {
        activity.type = "입고파손"; activity.drawBar(bar, activity, list)
    }
}
