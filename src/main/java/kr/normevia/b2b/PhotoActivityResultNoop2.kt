package kr.normevia.b2b

/**
 * Callback that deliberately does nothing.
 */
internal object PhotoActivityResultNoop2 : () -> Unit {
    override fun invoke() {
    }
}
