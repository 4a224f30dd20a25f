/*
 * Rebuilds the search dialog's result list through WorkActivity.searchDialogDraw whenever the
 * input text changes. It passes along the list, input field, activity and dialog it was built
 * with. Only afterTextChanged does anything, because the other two TextWatcher callbacks are
 * empty.
 */
package kr.normevia.b2b

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

class WorkActivitySearchDialogTextWatcher(
    private val list: LinearLayout,
    private val inp: EditText,
    private val activity: WorkActivity,
    private val dlg: AlertDialog
) : TextWatcher
{
    // This runs once per edit, so each keystroke triggers a redraw.
    override fun afterTextChanged(s: Editable?)
    {
        WorkActivity.searchDialogDraw(list, inp, activity, dlg)
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    )
    {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    )
    {
    }
}
