/*
 * Keeps the activity's query in step with the search box and redraws the list after every edit.
 */
package kr.normevia.b2b

internal class DamageActivitySearchWatcher(
    private val activity: DamageActivity,
    private val list: android.widget.LinearLayout
) : android.text.TextWatcher {

    /**
     * Only the settled text matters, so the earlier callbacks do nothing.
     */
    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int, after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?, start: Int, before: Int, count: Int
    ) {
    }

    override fun afterTextChanged(s: android.text.Editable?) {
        activity.q = s.toString(); activity.drawList(list)
    }
}
