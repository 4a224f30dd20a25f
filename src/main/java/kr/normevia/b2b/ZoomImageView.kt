package kr.normevia.b2b

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

class ZoomImageView(ctx: Context) : AppCompatImageView(ctx) {
    var onSwipe: ((Int) -> Unit)? = null
    var onTap: (() -> Unit)? = null
}
