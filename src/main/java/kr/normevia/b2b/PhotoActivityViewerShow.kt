/*
 * Drops the load result if the photo now at indexRef no longer has currentUrl, so a late result
 * never replaces a photo the user moved on to; otherwise it shows the bitmap or a failure message.
 */
package kr.normevia.b2b

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

internal class PhotoActivityViewerShow(
    private val activity: PhotoActivity,
    private val indexRef: kotlin.jvm.internal.Ref.IntRef,
    private val currentUrl: String,
    private val image: ZoomImageView,
    private val loadView: TextView,
) : kotlin.jvm.functions.Function1<Bitmap?, Unit> {
    override fun invoke(bitmap: Bitmap?) {
        if (activity.photos.getOrNull(indexRef.element)?.url != currentUrl) return
        if (bitmap != null) {
            image.setImageBitmap(bitmap)
            loadView.visibility = View.GONE
        } else {
            loadView.text = "사진을 불러오지 못했습니다"
        }
    }
}
