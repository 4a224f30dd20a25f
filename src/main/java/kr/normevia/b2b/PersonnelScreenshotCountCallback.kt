/*
 * Sums orderCount over the snapshot's children, stores the total in brkTotal and then hands
 * control to screenshotGo.
 */
package kr.normevia.b2b

/** orderCount 합계를 구한다. */
internal class PersonnelScreenshotCountCallback(
    private val brkTotal: kotlin.jvm.internal.Ref.IntRef,
    private val left: kotlin.jvm.internal.Ref.IntRef,
    private val dlg: androidx.appcompat.app.AlertDialog?,
    private val activity: PersonnelActivity,
    private val holidayNames: kotlin.jvm.internal.Ref.ObjectRef<List<String>>
) : (com.google.firebase.database.DataSnapshot?) -> Unit {
    override fun invoke(s: com.google.firebase.database.DataSnapshot?) {
        // The snapshot must be non-null, or the !! throws. The total is assigned before
        // screenshotGo runs, so the call reads the new sum.
        var t = 0; s!!.children.forEach { t += Repo.num(it.child("orderCount")?.getValue()) }; brkTotal.element = t
        PersonnelActivity.screenshotGo(left, dlg, activity, holidayNames, brkTotal)
    }
}
