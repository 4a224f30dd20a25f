/*
 * Text watcher that re-runs the name dialog's refresh after each edit, passing on the field, chip
 * row, hint box, name list, row index and dialog it was built with.
 */
package kr.normevia.b2b

class PersonnelActivityNameWatcher(
    private val et: android.widget.AutoCompleteTextView,
    private val chips: android.widget.LinearLayout,
    private val activity: PersonnelActivity,
    private val hintBox: android.widget.TextView,
    private val names: List<String>,
    private val i: Int,
    private val dlg: androidx.appcompat.app.AlertDialog
) : android.text.TextWatcher {
    /**
     * Only the after-change hook acts; this one and onTextChanged are required by TextWatcher and
     * do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: android.text.Editable?) {
        PersonnelActivity.nameDialogRefresh(et, chips, activity, hintBox, names, i, dlg)
    }
}
