/*
 * Click listener that passes its captured inputs, quantity, activity, batch, barcode, dialog, name
 * and the clicked view on to MemberActivity.allocSave.
 */
package kr.normevia.b2b

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class AllocSaveClickListener(
    private val inputs: ArrayList<Triple<String, EditText, EditText>>,
    private val qty: MemberActivity.Qty,
    private val activity: MemberActivity,
    private val batch: String,
    private val bc0: String,
    private val dialog: AlertDialog,
    private val name: String
) : View.OnClickListener {
            override fun onClick(it: View) {
                MemberActivity.allocSave(inputs, qty, activity, batch, bc0, dialog, name, it)
            }
        }
