/*
 * Turns a regex match into exactly the text it matched.
 */
package kr.normevia.b2b

internal object PersonnelPasteValueMapper : (kotlin.text.MatchResult) -> String {
    override fun invoke(it: kotlin.text.MatchResult): String = it.value
}
