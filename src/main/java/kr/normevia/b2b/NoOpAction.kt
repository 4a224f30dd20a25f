/*
 * Action that does nothing when invoked and serves wherever an empty callback is required.
 */
package kr.normevia.b2b

internal object NoOpAction : Function0<Unit> {
            override fun invoke() {
                // no-op
            }
        }
