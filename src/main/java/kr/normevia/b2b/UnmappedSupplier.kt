/*
 * Each call delegates to the activity's 미매핑모음 for UnmapRow items.
 */
package kr.normevia.b2b

class UnmappedSupplier(private val activity: MainActivity) : () -> Collection<UnmapPopup.UnmapRow> {
    override fun invoke(): Collection<UnmapPopup.UnmapRow> = activity.미매핑모음()
}
