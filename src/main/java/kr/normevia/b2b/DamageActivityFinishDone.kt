/*
 * Finishes the open entry with the "done" outcome when invoked.
 */
package kr.normevia.b2b

internal class DamageActivityFinishDone(
    private val activity: DamageActivity
) : () -> Unit {

    override fun invoke() {
        activity.finishEntry("done")
    }
}
