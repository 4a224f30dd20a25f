/*
 * Saves the given first row and keys through the activity when invoked.
 */
package kr.normevia.b2b

internal class DamageActivitySaveAction(
    private val activity: DamageActivity,
    private val first: FloorRepo.Row,
    private val keys: List<String>
) : () -> Unit {

    override fun invoke() {
        activity.save(first, keys)
    }
}
