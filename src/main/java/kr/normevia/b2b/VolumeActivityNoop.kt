package kr.normevia.b2b

/** 아무 동작도 하지 않는 콜백. */
internal object VolumeActivityNoop : () -> Unit {
    override fun invoke() = Unit
}
