/*
 * Forwards any failure message unchanged to the activity's fail method.
 */
package kr.normevia.b2b

class ConfirmDownFailHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(m: String) {
        activity.fail(m)
    }
}
