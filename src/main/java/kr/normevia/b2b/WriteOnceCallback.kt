package kr.normevia.b2b

import kotlin.jvm.internal.Ref

/** RTDB write 콜백: 쓰기가 끝나면 answered 플래그와 함께 done에 성공(true)으로 응답한다. */
internal class WriteOnceCallback(
    private val answered: Ref.BooleanRef,
    private val table: Any?,
    private val done: (Boolean) -> Unit,
) : (Void?) -> Unit {
    /**
     * Ignores the Void result and always reports success.
     */
    override fun invoke(it: Void?) = Repo.writeOnceAnswered(answered, table, done, true)
}
