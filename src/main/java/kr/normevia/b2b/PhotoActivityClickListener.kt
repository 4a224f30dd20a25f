/*
 * Forwards every click to PhotoActivity.handleViewerClick with its ten captured values plus the
 * clicked view, and keeps no state of its own. The same Ref holders are passed on each click, so
 * any change the handler makes to count, flag or index is seen by the next click.
 */
package kr.normevia.b2b

import android.app.Dialog
import android.view.View
import android.widget.TextView

class PhotoActivityClickListener(
    private val countRef: kotlin.jvm.internal.Ref.IntRef,
    private val flagRef: kotlin.jvm.internal.Ref.BooleanRef,
    private val indexRef: kotlin.jvm.internal.Ref.IntRef,
    private val activity: PhotoActivity,
    private val dialog: Dialog,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val image: ZoomImageView,
    private val hintView: TextView,
    private val rootView: View,
) : View.OnClickListener {
    override fun onClick(view: View) {
        PhotoActivity.handleViewerClick(
            countRef,
            flagRef,
            indexRef,
            activity,
            dialog,
            titleView,
            subtitleView,
            image,
            hintView,
            rootView,
            view,
        )
    }
}
