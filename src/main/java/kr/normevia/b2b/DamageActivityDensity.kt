/*
 * Reports the screen's display density, the dp-to-pixel scale, on each call.
 */
package kr.normevia.b2b

internal class DamageActivityDensity(
    private val activity: DamageActivity
) : () -> Float {

    override fun invoke(): Float =
        activity.resources.displayMetrics.density
}
