/*
 * Saves a typed inspection quantity for one item, then beeps success; failures arrive through
 * fail.
 */
package kr.normevia.b2b

class AskQtyItemCommit(private val item: Item, private val qty: Int?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        Repo.setItemInspection(item, qty) { m -> activity.fail(m) }
        activity.beep("success")
    }
}
