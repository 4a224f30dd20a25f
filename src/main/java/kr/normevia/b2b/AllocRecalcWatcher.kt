/*
 * Recomputes the allocation dialog's total whenever an attached field's text changes, by passing
 * the same inputs list, sum view and Qty to MemberActivity.allocDialogRecalc.
 */
package kr.normevia.b2b

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

class AllocRecalcWatcher internal constructor(
    private val inputs: ArrayList<Triple<String, EditText, EditText>>,
    private val sumTv: TextView,
    private val sum: MemberActivity.Qty
) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
        /**
         * Only the after-change hook does anything, so the total is computed once per edit and
         * sees the new text.
         */
        override fun afterTextChanged(s: Editable?) { MemberActivity.allocDialogRecalc(inputs, sumTv, sum) }
    }
