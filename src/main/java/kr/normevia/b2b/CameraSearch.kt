/*
 * Attaches a barcode input beside a search EditText and fills that field with a product name
 * looked up from the barcode. On PDA devices the attachment is a numeric entry field; on other
 * devices it is a camera button that opens BarcodeCamActivity. Both paths pass the code through
 * 이름찾기 and fall back to the raw code when no name is found. If the search field's parent is not a
 * horizontal LinearLayout, the field is moved into a new horizontal row together with the
 * attachment.
 */
package kr.normevia.b2b

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

/** 검색칸 옆에 [카메라 버튼](PDA면 바코드 입력칸)을 붙여서 → 읽은 바코드를 상품명으로 바꿔 → 검색칸에 채워줌 */
object 카메라검색 {

    /**
     * Returns null for blank input. Otherwise it returns the first match in this order: the brk
     * list (only when 속보먼저 is set), Repo rows by barcode or logistics code, Repo rows matched
     * through boxTarget, FloorRepo rows, and finally brk again.
     */
    fun 이름찾기(code: String, 속보먼저: Boolean = false): String? {
        val c = code.trim()
        if (c.isEmpty()) return null

        if (속보먼저) {
            FloorRepo.brk.firstOrNull { it.barcode.trim() == c }?.let { return it.prodName }
        }

        Repo.allRows().firstOrNull { it.barcode.trim() == c || it.logistics.trim() == c }?.let { return it.name }

        // The mapped target is compared against both the barcode and the name of each Repo row.
        val t = Repo.boxTarget(c)
        if (t != null) {
            Repo.allRows().firstOrNull { it.barcode.trim() == t || it.name == t }?.let { return it.name }
        }

        FloorRepo.rows.values.firstOrNull { it.barcode.trim() == c }?.let { return it.name }

        FloorRepo.brk.firstOrNull { it.barcode.trim() == c }?.let { return it.prodName }

        return null
    }

    fun 붙이기(
        a: Activity,
        et: EditText,
        바코드로: Boolean = false,
        속보먼저: Boolean = false,
    ): View? {
        // Without a ViewGroup parent nothing is attached and null is returned.
        val p = et.parent as? ViewGroup ?: return null
        val d = a.resources.displayMetrics.density

        // An explicit positive height is reused. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they fall back to 44dp, which is 88px at density 2.
        val h = if (et.layoutParams != null && et.layoutParams.height > 0)
            et.layoutParams.height else (44 * d).toInt()

        val b: View
        if (Repo.isPda()) {
            val entry = EditText(a).apply {
                hint = "▮바코드"
                textSize = 12.5f
                isSingleLine = true
                inputType = InputType.TYPE_CLASS_NUMBER
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                setBackgroundResource(R.drawable.bg_search)
                setPadding((8 * d).toInt(), 0, (8 * d).toInt(), 0)
            }
            entry.setOnEditorActionListener { _, _, _ ->
                submitEntry(entry, 바코드로, 속보먼저, et, a)
                true
            }
            // Enter is consumed on both key down and key up, but the entry is submitted only on
            // ACTION_UP, so one press submits once.
            entry.setOnKeyListener { _, key, e ->
                if (key == KeyEvent.KEYCODE_ENTER) {
                    if (e.action == KeyEvent.ACTION_UP)
                        submitEntry(entry, 바코드로, 속보먼저, et, a)
                    true
                } else false
            }
            b = entry
        } else {
            b = Button(a).apply {
                text = "📷"
                textSize = 17f
                minWidth = 0; minimumWidth = 0
                isAllCaps = false
                setPadding((10 * d).toInt(), 0, (10 * d).toInt(), 0)
                setBackgroundResource(R.drawable.btn_light)
                setOnClickListener { capturePhoto(a, et, 바코드로, 속보먼저) }
            }
        }

        // The width is 92dp for the PDA entry field and 52dp for the camera button.
        val blp = LinearLayout.LayoutParams(
            ((if (Repo.isPda()) 92 else 52) * d).toInt(), h)
        blp.setMarginStart((6 * d).toInt())

        if (p is LinearLayout && p.orientation == LinearLayout.HORIZONTAL) {
            p.addView(b, p.indexOfChild(et) + 1, blp)
        } else {
            // The field is detached and rewrapped: it takes all remaining width (weight 1), and
            // the row goes back at the same index with the field's original params widened to
            // MATCH_PARENT.
            val idx = p.indexOfChild(et)
            val lp = et.layoutParams
            p.removeView(et)

            val row = LinearLayout(a)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL

            val h2 = if (et.layoutParams != null && et.layoutParams.height > 0)
                et.layoutParams.height else ViewGroup.LayoutParams.WRAP_CONTENT
            row.addView(et, LinearLayout.LayoutParams(0, h2, 1f))
            row.addView(b, blp)

            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                p.addView(row, idx, lp)
            } else p.addView(row, idx)
        }
        return b
    }

    /**
     * The entry field is cleared before lookup so the next scan starts empty. barcodeOnly skips
     * the name lookup entirely.
     */
    private fun submitEntry(field: EditText, barcodeOnly: Boolean, searchFirst: Boolean, et: EditText, a: Activity) {
        val code = field.text.toString().trim()
        if (code.isEmpty()) return
        field.setText("")
        val name = if (barcodeOnly) null else 이름찾기(code, searchFirst)
        val value = name ?: code
        et.setText(value)
        et.setSelection(et.text.length)
        Toast.makeText(a, "▮ $value${if (name == null && !barcodeOnly) " (오늘 리스트에서 상품명을 못 찾아 바코드로 찾습니다)" else ""}", Toast.LENGTH_SHORT).show()
    }

    private fun capturePhoto(a: Activity, et: EditText, barcodeOnly: Boolean, searchFirst: Boolean) {
        // These static fields are set before startActivity so the camera screen starts with this
        // configuration and this callback.
        BarcodeCamActivity.한번만 = true
        BarcodeCamActivity.수량정보 = null
        BarcodeCamActivity.합계정보 = null
        BarcodeCamActivity.받는곳 = { code, 알림 ->
            val name = if (barcodeOnly) null else 이름찾기(code, searchFirst)
            val value = name ?: code.trim()
            val m = (name ?: "바코드 $value") + " 검색"
            알림(m, true)
            a.runOnUiThread {
                // The callback may arrive off the main thread. The UI update therefore runs via
                // runOnUiThread and is skipped if the activity is finishing.
                if (!a.isFinishing) {
                    et.setText(value)
                    et.setSelection(et.text.length)
                    Toast.makeText(a, "📷 $value${if (name == null && !barcodeOnly) " (오늘 리스트에서 상품명을 못 찾아 바코드로 찾습니다)" else ""}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        a.startActivity(Intent(a, BarcodeCamActivity::class.java))
    }
}
