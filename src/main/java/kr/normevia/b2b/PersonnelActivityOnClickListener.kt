/*
 * Click listener that forwards the clicked view, along with its captured reference, name, name
 * list and list, to PersonnelActivity.toggleName.
 */
package kr.normevia.b2b

class PersonnelActivityOnClickListener(
    private val ref: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val name: String,
    private val names: ArrayList<*>,
    private val activity: PersonnelActivity,
    private val list: List<*>
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        PersonnelActivity.toggleName(ref, name, names, activity, list, view)
    }
}
