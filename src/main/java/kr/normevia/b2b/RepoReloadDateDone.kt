package kr.normevia.b2b

/**
 * No-op, argument-free completion callback.
 */
internal object RepoReloadDateDone : () -> Unit {
        override fun invoke() {}
    }
