/*
 * Passes the message to fail, prefixed with a reset-save failure heading.
 */
package kr.normevia.b2b

class ResetFailure(private val fail: (String) -> Unit) : (String) -> Unit {
    override fun invoke(m: String) = fail("초기화 저장 실패\n$m")
}
