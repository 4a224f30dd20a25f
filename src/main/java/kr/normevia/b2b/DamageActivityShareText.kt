/*
 * Formats the given entry as text and shares it through the activity.
 */
package kr.normevia.b2b

internal class DamageActivityShareText(
    private val activity: DamageActivity,
    private val e: Map<String, Any?>
) : () -> Unit {

    override fun invoke() {
        activity.shareText(activity.text(e))
    }
}
