/*
 * Click listener that carries one row, four text views, the detail adapter and the recycler, and
 * hands them with the clicked view to MainActivity.rowClicked, which holds all click behaviour.
 */
package kr.normevia.b2b

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MainActivityClickListener(
    private val row: Row,
    private val activity: MainActivity,
    private val firstView: TextView,
    private val secondView: TextView,
    private val thirdView: TextView,
    private val adapter: MainActivity.DetailAdapter,
    private val fourthView: TextView,
    private val recycler: RecyclerView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Keeps no state beyond the captured references, so each click sees the same row.
        MainActivity.rowClicked(row, activity, firstView, secondView, thirdView, adapter, fourthView, recycler, view)
    }
}
