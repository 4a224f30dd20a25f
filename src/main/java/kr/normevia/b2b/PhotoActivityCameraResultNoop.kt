/*
 * A do-nothing () -> Unit object; invoking it has no effect.
 */
package kr.normevia.b2b

internal object PhotoActivityCameraResultNoop : () -> Unit {
    override fun invoke() {
    }
}
