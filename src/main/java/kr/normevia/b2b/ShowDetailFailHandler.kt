/*
 * Forwards any failure message unchanged to the activity's fail method.
 */
package kr.normevia.b2b

class ShowDetailFailHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(msg: String) {
        activity.fail(msg)
    }
}
