/*
 * Fills the holidayNames ref from a snapshot and then calls screenshotGo with the left counter,
 * dialog and order total it holds.
 */
package kr.normevia.b2b

/** 거절되지 않은 항목의 키를 휴무자 목록으로 모은다. */
internal class PersonnelScreenshotHolidayCallback(
    private val holidayNames: kotlin.jvm.internal.Ref.ObjectRef<List<String>>,
    private val left: kotlin.jvm.internal.Ref.IntRef,
    private val dlg: androidx.appcompat.app.AlertDialog?,
    private val activity: PersonnelActivity,
    private val brkTotal: kotlin.jvm.internal.Ref.IntRef
) : (com.google.firebase.database.DataSnapshot?) -> Unit {
    override fun invoke(s: com.google.firebase.database.DataSnapshot?) {
        // A child with no status value is not equal to "rejected", so it is kept. A child with a
        // null key is dropped.
        holidayNames.element =
            s!!.children.filter { it.child("status")?.getValue() != "rejected" }
                .mapNotNull { it.key }
        // holidayNames is assigned before this call, so screenshotGo sees the new list.
        PersonnelActivity.screenshotGo(left, dlg, activity, holidayNames, brkTotal)
    }
}
