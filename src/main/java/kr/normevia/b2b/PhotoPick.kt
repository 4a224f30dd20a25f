/*
 * Builds photo UI pieces: a summary button and a thumbnail strip that both open PhotoUtil.viewer,
 * and PhotoPick, a picker holding already uploaded urls plus locally shrunk Items. Picked images
 * come back through onResult, are shrunk on a worker thread, then added on the main thread and
 * uploaded at once through start. Each finished upload redraws the thumbnails and re-runs the
 * waiters that upload registered, so done fires once no Item is still in flight. The host must
 * call view() before draw shows anything and must forward onActivityResult to onResult.
 */
package kr.normevia.b2b

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * Shows the count of urls; a tap opens the viewer at the first photo, and with empty urls the tap
 * does nothing because viewer returns at once. Sizes are dp times density, e.g. 12 dp padding is
 * 24 px at density 2.
 */
fun 사진단추(activity: AppCompatActivity, urls: List<String>): View {
    val d = activity.resources.displayMetrics.density
    return TextView(activity).apply {
        text = "📷 사진 ${urls.size}장 · 눌러서 보기"
        textSize = 13f
        setTypeface(null, Typeface.BOLD)
        setTextColor(Ui.PRIMARY_DARK)
        setPadding((12 * d).toInt(), (8 * d).toInt(), (12 * d).toInt(), (8 * d).toInt())
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 9 * d
            setStroke((1 * d).toInt(), Ui.PRIMARY_SOFT)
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
            urls.forEachIndexed { index, url ->
                addView(ImageView(activity).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundColor(Ui.LINE)
                    // size is in dp, e.g. size 96 at density 3 gives 288 px squares.
                    layoutParams = LinearLayout.LayoutParams((size * d).toInt(), (size * d).toInt()).apply {
                        setMargins((3 * d).toInt(), 0, (3 * d).toInt(), 0)
                    }
                    // Loads at max 400, which uses a cache key separate from the viewer's 1600
                    // copies.
                    PhotoUtil.load(this, url, 400)
                    setOnClickListener { PhotoUtil.viewer(activity, urls, index) }
                })
            }
        })
    }
}

/**
 * 사진 선택 공용 위젯.
 * - 카메라(연사) / 앨범(다중) 두 가지 입력
 * - 고르는 즉시 업로드 시작, 사진 줄이기는 백그라운드 스레드에서 처리
 * - upload()는 모든 업로드가 끝나면 URL 리스트를 done 콜백으로 넘긴다.
 */
class PhotoPick(
    private val activity: AppCompatActivity,
    private val max: Int = 6,
    private val prefix: String = "floor/misc",
    private val onChange: (() -> Unit)? = null
) {
    /**
     * Request codes that come back into onResult; onResult claims any result with these codes, so
     * the host must not reuse them.
     */
    companion object {
        const val REQ_CAM = 31
        const val REQ_ALBUM = 32
    }

    /**
     * A shrunk local file and its upload state: url is set on success, failed on error, and
     * uploading while a request is in flight; draw maps these to ✓, ! and ⏳.
     */
    class Item(val file: File) {
        var url: String? = null      // 업로드 성공 시 URL
        var uploading = false
        var failed = false
    }

    /**
     * New picks in pick order; urls holds photos that already exist remotely, and count, the sum
     * of both, is what max limits.
     */
    val items = ArrayList<Item>()
    val urls = ArrayList<String>()   // 이미 올라가 있는 기존 사진 URL
    val count: Int get() = items.size + urls.size
    val files: List<File> get() = items.map { it.file }

    /**
     * Thumbnail container created by view(); until then draw returns without doing anything.
     */
    private var row: LinearLayout? = null
    /**
     * Lets the shrink thread hand items back to the UI thread, where items and views are touched.
     */
    private val main = Handler(Looper.getMainLooper())
    private val density = activity.resources.displayMetrics.density
    private fun dp(v: Int) = (v * density).toInt()

    // ────────── 뷰 ──────────
    fun view(): LinearLayout {
        val box = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

        val bar = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        bar.addView(button("📷 촬영") { camera() })
        bar.addView(button("🖼️ 앨범") { album() })
        box.addView(bar)

        val scroll = HorizontalScrollView(activity).apply {
            isHorizontalScrollBarEnabled = false
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6) }
        }
        val thumbs = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        // Storing the row lets later draw calls rebuild it; calling view() again makes draw target
        // the newest row.
        row = thumbs
        scroll.addView(thumbs)
        box.addView(scroll)

        draw()
        return box
    }

    private fun button(t: String, click: () -> Unit) = Button(activity).apply {
        text = t; textSize = 13f; isAllCaps = false; setTypeface(null, Typeface.BOLD)
        setTextColor(Ui.INK); minWidth = 0
        background = GradientDrawable().apply {
            setColor(Color.WHITE); cornerRadius = 10 * density
            setStroke(dp(1), Ui.LINE_DARK)
        }
        // Zero width with weight 1 makes the two buttons split the bar evenly.
        layoutParams = LinearLayout.LayoutParams(0, dp(42), 1f).apply { setMargins(dp(2), 0, dp(2), 0) }
        setOnClickListener { click() }
    }

    fun clear() { items.clear(); urls.clear(); draw() }

    /**
     * Rebuilds every thumbnail from scratch, existing urls first, then items. Each remove callback
     * captures its index at build time, which stays correct because every removal redraws at once.
     */
    fun draw() {
        val r = row ?: return
        r.removeAllViews()
        if (count == 0) {
            r.addView(TextView(activity).apply {
                text = "사진 없음 (최대 ${max}장)"; textSize = 12f; setTextColor(Ui.FAINT)
                setPadding(dp(4), dp(8), 0, dp(8))
            })
            return
        }
        urls.forEachIndexed { i, u -> thumb(ImageView(activity).apply { PhotoUtil.load(this, u, 400) }, "✓", 0xFF16A34A.toInt()) { urls.removeAt(i); draw(); onChange?.invoke() } }
        items.forEachIndexed { i, it ->
            val (mark, color) = when {
                it.url != null -> "✓" to 0xFF16A34A.toInt()
                it.failed -> "!" to 0xFFDC2626.toInt()
                else -> "⏳" to 0xFFF59E0B.toInt()
            }
            val img = ImageView(activity).apply {
                // inSampleSize 4 decodes at a quarter of width and height, e.g. an 800×600 shrunk
                // file becomes 200×150, enough for a 96 dp thumbnail.
                val b = android.graphics.BitmapFactory.Options().apply { inSampleSize = 4 }
                setImageBitmap(android.graphics.BitmapFactory.decodeFile(it.file.absolutePath, b))
            }
            thumb(img, mark, color) { items.removeAt(i); draw(); onChange?.invoke() }
        }
    }

    /**
     * Wraps an image in a 96 dp square with a status badge at bottom left and a red ✕ at top right
     * that runs remove.
     */
    private fun thumb(iv: ImageView, mark: String, markColor: Int, remove: () -> Unit) {
        val wrap = FrameLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(dp(96), dp(96)).apply { setMargins(dp(3), 0, dp(3), 0) }
        }
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        iv.setBackgroundColor(Ui.LINE)
        wrap.addView(iv, FrameLayout.LayoutParams(-1, -1))
        wrap.addView(TextView(activity).apply {
            text = mark; setTextColor(Color.WHITE); textSize = 11f
            gravity = Gravity.CENTER; setTypeface(null, Typeface.BOLD)
            background = GradientDrawable().apply { setColor(markColor); cornerRadius = 999f }
            layoutParams = FrameLayout.LayoutParams(dp(22), dp(22), Gravity.START or Gravity.BOTTOM)
                .apply { setMargins(dp(3), 0, 0, dp(3)) }
        })
        wrap.addView(TextView(activity).apply {
            text = "✕"; setTextColor(Color.WHITE)
            } .apply { textSize = 12f; gravity = Gravity.CENTER
            background = GradientDrawable().apply { setColor(0xFFDC2626.toInt()); cornerRadius = 999f }
            layoutParams = FrameLayout.LayoutParams(dp(24), dp(24), Gravity.END or Gravity.TOP)
                .apply { setMargins(0, dp(3), dp(3), 0) }
            setOnClickListener { remove() }
        })
        row?.addView(wrap)
    }

    // ────────── 입력 ──────────
    fun camera() {
        // Refuses once count reaches max; otherwise CameraActivity gets the free slots, e.g. max 6
        // with 4 photos passes 2.
        if (count >= max) { Toast.makeText(activity, "사진은 최대 ${max}장까지입니다.", Toast.LENGTH_SHORT).show(); return }
        activity.startActivityForResult(
            Intent(activity, CameraActivity::class.java).putExtra("max", max - count), REQ_CAM)
    }

    fun album() {
        if (count >= max) { Toast.makeText(activity, "사진은 최대 ${max}장까지입니다.", Toast.LENGTH_SHORT).show(); return }
        // The gallery may return more photos than there are free slots; onResult applies the cap.
        activity.startActivityForResult(
            Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), "사진 선택"), REQ_ALBUM)
    }

    /** Activity.onActivityResult에서 호출. 처리했으면 true */
    fun onResult(req: Int, res: Int, data: Intent?): Boolean {
        // Other request codes return false so the host handles them; a cancelled result for these
        // codes is still consumed.
        if (req != REQ_CAM && req != REQ_ALBUM) return false
        if (res != Activity.RESULT_OK) return true
        val uris = arrayListOf<Uri>()
        if (req == REQ_CAM && data != null) {
            // The camera returns file paths in the paths extra, turned here into file Uris.
            data.getStringArrayListExtra("paths")?.forEach { uris.add(Uri.fromFile(File(it))) }
        }
        if (req == REQ_ALBUM) {
            if (data != null) {
                val clip = data.clipData
                if (clip != null) for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            }
            // Multi-select answers arrive in clipData; data.data is used only when clipData gave
            // nothing, so one pick is not added twice.
            if (data != null && data.data != null && uris.isEmpty()) uris.add(data.data!!)
        }
        if (uris.isEmpty()) return true

        // 사진 줄이기는 백그라운드 스레드에서 하고, 그동안 "처리 중…" 대화상자를 띄워둔다
        val dlg = AlertDialog.Builder(activity).setMessage("사진 처리 중…").setCancelable(false).create()
        // A non-cancelable dialog blocks the screen until the posted finish step dismisses it.
        dlg.show()
        Thread {
            // Only free slots are processed, e.g. max 6 with 4 photos and 5 picks shrinks 2; the
            // other picks are skipped without counting as failures.
            val slots = (max - count).coerceAtLeast(0)
            var ok = 0
            var fail = 0
            uris.take(slots).forEach { uri ->
                try {
                    // A null from shrink is counted as a failure, just like a thrown error.
                    val f = PhotoUtil.shrink(activity, uri)
                        ?: throw Exception("읽을 수 없는 사진")
                    val item = Item(f)
                    // Items are added and uploads started on the main thread, because start
                    // redraws views.
                    main.post { items.add(item); start(item) }
                    ok++
                } catch (e: Throwable) { fail++ }
            }
            // Handler posts run in order, so this runs after every item above has been added; the
            // toast appears only when some photo failed.
            main.post {
                dlg.dismiss()
                draw()
                onChange?.invoke()
                if (fail > 0) Toast.makeText(activity, "사진 ${ok}장 담음 · ${fail}장 실패", Toast.LENGTH_LONG).show()
            }
        }.start()
        // Returns before shrinking finishes; items appear later through the posts.
        return true
    }

    /** 업로드 시작 (이미 올라갔거나 올리는 중이면 무시) */
    private fun start(item: Item) {
        if (item.url != null || item.uploading) return
        // failed is reset so a retried item shows ⏳ again.
        item.uploading = true; item.failed = false
        // The object name is prefix, millis and a random 100..999 suffix, so two uploads in the
        // same millisecond clash only if the suffix also matches.
        PhotoUtil.upload(item.file, "$prefix/${System.currentTimeMillis()}_${(100..999).random()}.jpg") { u, _ ->
            item.uploading = false
            if (u != null) item.url = u else item.failed = true
            draw()
            // Runs every waiter; those returning true have delivered done and are removed, the
            // rest wait for the next finished upload.
            waiters.removeAll { it() }
        }
    }
    /**
     * finishCheck closures queued by upload; each returns true once its done has been called.
     */
    private val waiters = ArrayList<() -> Boolean>()

    /**
     * 고른 사진들이 다 올라가면 기존 URL과 함께 URL 리스트를 done으로 넘긴다.
     * 실패한 사진은 사용자에게 알리고 그것만 빼고 넘긴다.
     */
    fun upload(progress: (String) -> Unit,
               done: (List<String>) -> Unit) {
        // 혹시 시작 안 된 게 있으면 시작
        items.forEach { if (it.url == null && !it.uploading) start(it) }

        // Stops done from running twice if the closure is called again after finishing.
        var finished = false
        fun finishCheck(): Boolean {
            if (finished) return true
            // pending counts in-flight items, e.g. 3 items with 1 in flight reports 2/3; failed
            // holds items with no url that are not uploading and are flagged failed.
            val pending = items.count { it.url == null && it.uploading }
            val failed = items.filter { it.url == null && !it.uploading && it.failed }
            if (pending > 0) { progress("사진 업로드 중 ${items.size - pending}/${items.size}"); return false }
            finished = true
            if (failed.isNotEmpty()) {
                Toast.makeText(activity, "사진 ${failed.size}장은 올리지 못해 빼고 저장합니다", Toast.LENGTH_LONG).show()
                // Local files of failed items are deleted from disk.
                failed.forEach { it.file.delete() }
            }
            // The result lists kept existing urls first, then new uploads in pick order.
            val result = ArrayList<String>(urls)   // 유지되는 기존 사진
            items.mapNotNullTo(result) { it.url }
            // Uploaded local copies are deleted; their items keep url, so start skips them later.
            items.forEach { if (it.url != null) it.file.delete() }
            done(result)
            return true
        }
        // 즉시 체크 + 아직 업로드 중인 게 있으면 콜백으로 대기
        if (!finishCheck()) waiters.add { finishCheck() }
    }

    /** prefixIgnored는 쓰지 않고 upload(progress, done)에 위임 */
    fun upload(prefixIgnored: String, progress: (String) -> Unit, done: (List<String>) -> Unit) {
        upload(progress, done)
    }
}
