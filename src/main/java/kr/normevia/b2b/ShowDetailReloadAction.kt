/*
 * Zero-argument action that, when invoked, calls MainActivity.showDetailReload with the row,
 * activity, adapter, list and detail views it captured. This lets the reload be handed around as a
 * callback.
 */
package kr.normevia.b2b

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class ShowDetailReloadAction(
    private val r: Row,
    private val dMap: TextView,
    private val activity: MainActivity,
    private val dInsp: TextView,
    private val dDiff: TextView,
    private val da: MainActivity.DetailAdapter,
    private val dEmpty: TextView,
    private val dList: RecyclerView
) : Function0<Unit> {
    override fun invoke() { MainActivity.showDetailReload(r, dMap, activity, dInsp, dDiff, da, dEmpty, dList) }
}
