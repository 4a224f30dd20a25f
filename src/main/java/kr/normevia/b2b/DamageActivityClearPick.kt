/*
 * Clears the activity's current pick and redraws the search view.
 */
package kr.normevia.b2b

internal class DamageActivityClearPick(
    private val activity: DamageActivity
) : () -> Unit {

    override fun invoke() {
        activity.pick = null; activity.renderSearch()
    }
}
