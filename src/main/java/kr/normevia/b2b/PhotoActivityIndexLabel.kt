/*
 * Turns a zero-based index into its one-based label, e.g. 0 becomes "1".
 */
package kr.normevia.b2b

internal object PhotoActivityIndexLabel : kotlin.jvm.functions.Function1<Int, CharSequence> {
    override fun invoke(index: Int): CharSequence = (index + 1).toString()
}
