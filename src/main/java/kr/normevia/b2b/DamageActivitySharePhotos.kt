/*
 * Shares the given photo list through the activity when invoked.
 */
package kr.normevia.b2b

internal class DamageActivitySharePhotos(
    private val activity: DamageActivity,
    private val ph: List<String>
) : () -> Unit {

    override fun invoke() {
        activity.sharePhotos(ph)
    }
}
