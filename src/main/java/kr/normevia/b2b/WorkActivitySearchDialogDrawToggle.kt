/*
 * Toggles whether a product key is watched on the activity, then schedules a redraw of the search
 * dialog list. If activity.watch already holds the key, the key is removed. Otherwise the key is
 * added with the number typed into rooms, or 0 when that field is blank or not numeric.
 */
package kr.normevia.b2b

import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

class WorkActivitySearchDialogDrawToggle(
    private val activity: WorkActivity,
    private val prod: WorkActivity.Prod,
    private val rooms: EditText,
    private val list: LinearLayout,
    private val inp: EditText,
    private val dlg: AlertDialog
) : () -> Boolean
{
	// Returns the Boolean from postDelayed, which is true when the redraw was queued to run 300 ms
	// later.
	override fun invoke(): Boolean
	{
		if (activity.watch[prod.key] != null) activity.unwatch(prod.key)
		else activity.watchAdd(prod.key, rooms.text.toString().toIntOrNull() ?: 0)
		// Redraw the result list shortly after the watch state changed
		return activity.main.postDelayed({ WorkActivity.searchDialogDraw(list, inp, activity, dlg) }, 300)
	}
}
