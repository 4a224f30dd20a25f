package kr.normevia.b2b

/**
 * Callback that deliberately does nothing.
 */
internal object PhotoActivityResultNoop5 : () -> Unit {
    override fun invoke() {
    }
}
