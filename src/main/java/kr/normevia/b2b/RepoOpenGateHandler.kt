/*
 * Ignores the Void task result and simply runs the then callback.
 */
package kr.normevia.b2b

internal class RepoOpenGateHandler(private val then: () -> Unit) : (Void?) -> Unit {
        override fun invoke(it: Void?) = then()
    }
