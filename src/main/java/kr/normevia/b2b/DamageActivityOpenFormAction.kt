/*
 * Opens the activity's form when invoked, for use as a callback.
 */
package kr.normevia.b2b

internal class DamageActivityOpenFormAction(
    private val activity: DamageActivity
) : () -> Unit {

    override fun invoke() {
        activity.openForm()
    }
}
