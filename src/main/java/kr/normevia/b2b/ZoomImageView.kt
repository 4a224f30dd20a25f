package kr.normevia.b2b

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/** 두 손가락 확대 · 두 번 탭 확대/원래대로 · 확대 중 끌기 · 원래 크기에서 좌우로 넘기면 onSwipe(+1 다음, -1 이전) · 탭하면 onTap. */
class ZoomImageView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : AppCompatImageView(ctx, attrs) {
    var onSwipe: ((Int) -> Unit)? = null
    var onTap: (() -> Unit)? = null
    private val m = Matrix()
    private var 배율 = 1f

    private val 집기 = ScaleGestureDetector(ctx, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean { 확대(d.scaleFactor, d.focusX, d.focusY); return true }
    })
    private val 손짓 = GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean { onTap?.invoke(); return true }
        override fun onDoubleTap(e: MotionEvent): Boolean { if (배율 > 1f) 맞추기() else 확대(2.5f, e.x, e.y); return true }
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (배율 > 1f) { m.postTranslate(-dx, -dy); imageMatrix = m }
            return true
        }
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            val dx = e2.x - (e1 ?: return false).x
            if (배율 > 1f || abs(dx) < width / 6f || abs(dx) < abs(e2.y - e1.y)) return false
            onSwipe?.invoke(if (dx < 0) 1 else -1)
            return true
        }
    })

    init { scaleType = ScaleType.MATRIX }

    /** 새 사진은 화면에 맞춰 원래 크기로. */
    override fun setImageBitmap(bm: Bitmap?) { super.setImageBitmap(bm); 맞추기() }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) { super.onSizeChanged(w, h, ow, oh); 맞추기() }

    private fun 맞추기() {
        val d = drawable ?: return
        m.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        배율 = 1f; imageMatrix = m
    }

    private fun 확대(f: Float, x: Float, y: Float) {
        val n = (배율 * f).coerceIn(1f, 5f)
        m.postScale(n / 배율, n / 배율, x, y); 배율 = n; imageMatrix = m
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        집기.onTouchEvent(e)
        if (!집기.isInProgress) 손짓.onTouchEvent(e)
        return true
    }
}
