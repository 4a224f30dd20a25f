/*
 * Puts each progress message on the save dialog, ignoring any exception setMessage throws.
 */
package kr.normevia.b2b

internal class DamageActivitySaveProgress(
    private val activity: DamageActivity,
    private val dialog: androidx.appcompat.app.AlertDialog
) : ((String) -> Unit) {

    override fun invoke(m: String) {
        runCatching { dialog.setMessage(m) }
    }
}
