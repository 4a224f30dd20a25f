/*
 * Finishes the open entry with the "remove" outcome when invoked.
 */
package kr.normevia.b2b

internal class DamageActivityFinishRemove(
    private val activity: DamageActivity
) : () -> Unit {

    override fun invoke() {
        activity.finishEntry("remove")
    }
}
