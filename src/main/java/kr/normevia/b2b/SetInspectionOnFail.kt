/*
 * Failure callback that puts row.inspection back to before, notifies Repo listeners, then passes
 * the message to fail.
 */
package kr.normevia.b2b

internal class SetInspectionOnFail(
    private val row: Row,
    private val before: Int,
    private val fail: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(m: String) {
        row.inspection = before
        Repo.notifyChanged()
        fail(m)
    }
}
