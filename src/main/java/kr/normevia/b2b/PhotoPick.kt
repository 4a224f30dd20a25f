package kr.normevia.b2b

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Button label shows the photo count; tapping opens the viewer at the first photo.
 */
fun 사진단추(activity: AppCompatActivity, urls: List<String>): View {
    val d = activity.resources.displayMetrics.density
    return TextView(activity).apply {
        text = "📷 사진 ${urls.size}장 · 눌러서 보기"
        textSize = 13f
        setTypeface(null, Typeface.BOLD)
        setTextColor(0xFF1D4ED8.toInt())
        // Padding, radius and stroke are given in dp and multiplied by screen density to get
        // pixels.
        setPadding((12 * d).toInt(), (8 * d).toInt(), (12 * d).toInt(), (8 * d).toInt())
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 9 * d
            setStroke((1 * d).toInt(), 0xFFBFDBFE.toInt())
        }
        setOnClickListener { PhotoUtil.viewer(activity, urls, 0) }
    }
}

/** 눌러서 크게 볼 수 있는 가로 사진 미리보기 줄을 만듭니다. */
fun photoStrip(activity: AppCompatActivity, urls: List<String>, size: Int = 96): View {
    val d = activity.resources.displayMetrics.density
    return HorizontalScrollView(activity).apply {
        isHorizontalScrollBarEnabled = false
        addView(LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            // Each thumbnail opens the viewer at its own index within the full list.
            urls.forEachIndexed { index, url ->
                addView(ImageView(activity).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundColor(0xFFE2E8F0.toInt())
                    // The size parameter is in dp; the default 96 becomes 288 px at density 3.
                    layoutParams = LinearLayout.LayoutParams((size * d).toInt(), (size * d).toInt()).apply {
                        setMargins((3 * d).toInt(), 0, (3 * d).toInt(), 0)
                    }
                    // Thumbnails load at 400, smaller than the full viewer image.
                    PhotoUtil.load(this, url, 400)
                    setOnClickListener { PhotoUtil.viewer(activity, urls, index) }
                })
            }
        })
    }
}
