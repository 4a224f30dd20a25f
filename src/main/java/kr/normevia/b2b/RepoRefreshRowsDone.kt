package kr.normevia.b2b

/**
 * No-op, argument-free completion callback.
 */
internal object RepoRefreshRowsDone : () -> Unit {
            override fun invoke() {}
        }
