package kr.normevia.b2b

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executors

fun AlertDialog.wide(): AlertDialog {
    val w = context.resources.displayMetrics.widthPixels
    // Window width is 96% of the screen: 1080 px wide gives 1036 px.
    window?.setLayout((w * 0.96).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    return this
}

/**
 * 첨부 사진 공용 — 카메라 촬영 · 압축 · Firebase Storage 업로드, 로드/캐시(백그라운드 미리받기),
 * 확대 뷰어, Code 39 바코드.
 */
object PhotoUtil {

    // 캐시 크기는 최대 메모리의 6분의 1, 16MB~64MB 사이로 묶는다.
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 6).coerceIn(16L shl 20, 64L shl 20).toInt()
    private val cache = object : LruCache<String, Bitmap>(cacheSize) {
        override fun sizeOf(k: String, v: Bitmap) = v.byteCount
    }
    private val ui = Handler(Looper.getMainLooper())
    // 이미 받는 중인 키엔 같은 다운로드를 또 시작하지 않는다(미리받기 ↔ 그림표시가 부딪칠 때).
    private val 기다림 = HashMap<String, MutableList<(Bitmap?) -> Unit>>()
    // 미리받기용 일꾼 둘 — 매번 새 스레드를 만들지 않는다. 데몬 · 최저 우선순위.
    private val 미리받기풀 = Executors.newFixedThreadPool(2) { r ->
        Thread(r, "photo-prefetch").apply { isDaemon = true; priority = Thread.MIN_PRIORITY }
    }

    // ========== 1) 촬영 · 압축 ==========

    /** 사진을 긴 변 max 이하로 줄이고 EXIF 회전을 반영해 캐시 폴더에 JPEG로 저장한다. 읽지 못하면 null. */
    fun shrink(ctx: Context, u: Uri, max: Int = 800, quality: Int = 65): File? {
        val cr = ctx.contentResolver
        val bo = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This first pass reads only the bounds and consumes the stream, which is why the uri is
        // opened again for the real decode.
        val head = cr.openInputStream(u) ?: return null
        head.use { BitmapFactory.decodeStream(it, null, bo) }
        if (bo.outWidth <= 0 || bo.outHeight <= 0) return null
        var sc = 1
        // Halve the decode size until both sides are at most twice max. For example, a 4000×3000
        // image with max 800 goes to sc=2 (2000 is still over 1600) and then sc=4, so it decodes
        // at 1000×750.
        while (bo.outWidth / sc > max * 2 || bo.outHeight / sc > max * 2) sc *= 2
        val full = cr.openInputStream(u)?.use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sc }) } ?: return null
        // s is never above 1, so small photos are not enlarged. In the example above, s is 0.8 and
        // the output is 800×600.
        val s = minOf(1f, max / maxOf(full.width, full.height).toFloat())
        // 비트맵 픽셀은 EXIF 방향을 따르지 않는다 — 읽을 수 있으면 회전 각도를 읽어 돌려놓고,
        // 읽지 못하면 회전하지 않는다.
        val 회전 = runCatching {
            cr.openInputStream(u)?.use { ExifInterface(it).rotationDegrees } ?: 0
        }.getOrDefault(0)
        // Rotating after scaling keeps the long side at max or below, because a quarter turn only
        // swaps width and height.
        val m = Matrix().apply { postScale(s, s); if (회전 != 0) postRotate(회전.toFloat()) }
        val bmp = Bitmap.createBitmap(full, 0, 0, full.width, full.height, m, true)
        // The random suffix makes it unlikely that two calls in the same millisecond write to the
        // same file.
        val out = File(ctx.cacheDir, "ph_${System.currentTimeMillis()}_${(100..999).random()}.jpg")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return out
    }

    /** 카메라 인텐트를 연다. 앱 전용 폴더(getExternalFilesDir(null)/cam)에 찍힐 파일을 돌려주고,
     *  카메라를 열지 못하면 null. */
    fun openCamera(a: Activity, req: Int): File? {
        val dir = File(a.getExternalFilesDir(null), "cam").apply { mkdirs() }
        val f = File(dir, "cam_${System.currentTimeMillis()}.jpg")
        val u = FileProvider.getUriForFile(a, "${a.packageName}.fileprovider", f)
        val intent = android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u)
            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 출력 uri를 clipData로도 넘겨 읽기/쓰기 권한이 함께 전달되게 한다.
        intent.clipData = android.content.ClipData.newRawUri("photo", u)
        // 인텐트를 받을 수 있는 모든 앱에 uri 권한을 직접 준다.
        try { for (ri in a.packageManager.queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)) a.grantUriPermission(ri.activityInfo.packageName, u, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION) } catch (_: Exception) {}
        // The file is returned only if the camera activity actually started. Otherwise the caller
        // gets null.
        return try { a.startActivityForResult(intent, req); f } catch (_: Exception) { null }
    }

    /** 카메라가 실제로 사진을 저장했나 — 파일이 있고 100바이트보다 크면 성공으로 본다. */
    fun cameraOk(f: File?): Boolean = f != null && f.exists() && f.length() > 100

    // ========== 2) 업로드 ==========

    /** 파일을 Storage에 올리고 다운로드 URL을 돌려준다. done(url, error) — 둘 중 하나만 온다. */
    fun upload(f: File, path: String, done: (String?, String?) -> Unit) {
        // 저장소 인스턴스를 얻지 못하면 예외 대신 오류 메시지로 돌려준다.
        val st = try { FirebaseStorage.getInstance() } catch (e: Exception) { done(null, "저장소 설정 오류: ${e.message}"); return }
        // The download URL is requested only after the putFile task finishes, and each outcome
        // reaches exactly one of the two listeners.
        st.getReference(path).putFile(Uri.fromFile(f))
            .continueWithTask { st.getReference(path).downloadUrl }
            .addOnSuccessListener { done(it.toString(), null) }
            .addOnFailureListener { done(null, it.message ?: "실패") }
    }

    // ========== 3) 로드 · 캐시 ==========

    private fun 내려받기(url: String, max: Int): Bitmap? = runCatching {
        val c = (URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 15000; readTimeout = 30000 }
        val bytes = c.inputStream.use { it.readBytes() }
        val o2 = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o2)
        var sc = 1
        while (o2.outWidth / sc > max * 2 || o2.outHeight / sc > max * 2) sc *= 2
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sc })
    }.getOrNull()

    /** 캐시에 있으면 즉시 비트맵을 돌려준다(없으면 null). UI가 비동기를 기다리지 않게. */
    fun cached(url: String, max: Int = 800): Bitmap? = cache.get("$url@$max")

    /** 비트맵을 비동기로 받는다(LRU 캐시). done은 메인스레드, 실패면 null. url 비면 즉시 null.
     *  미리=true면 미리받기 풀에서, 아니면 새 스레드에서 받는다. */
    fun fetch(url: String, max: Int = 800, 미리: Boolean = false, done: ((Bitmap?) -> Unit)? = null) {
        if (url.isEmpty()) { done?.invoke(null); return }
        // The key includes max, so the same URL decoded at different sizes is cached as separate
        // entries.
        val key = "$url@$max"
        cache.get(key)?.let { done?.invoke(it); return }
        // A download for this key is already running, so the callback joins its list instead of
        // starting another. A null done simply returns.
        기다림[key]?.let { if (done != null) it.add(done); return }
        // The list is registered before the worker starts, so callers that arrive while the
        // download is running join it.
        기다림[key] = mutableListOf<(Bitmap?) -> Unit>().also { if (done != null) it.add(done) }
        val 일 = Runnable {
            val bmp = 내려받기(url, max)
            // 큰 사진(max ≥ 1000)의 최대 바이트 수를 기억해 미리받을 장수 계산에 쓴다.
            if (bmp != null) { cache.put(key, bmp); if (max >= 1000 && bmp.byteCount > 큰사진바이트) 큰사진바이트 = bmp.byteCount }
            // Callbacks run on the main thread and the pending entry is cleared there. A failed
            // result is not cached, so the next fetch tries again.
            ui.post { 기다림.remove(key)?.forEach { it(bmp) } }
        }
        if (미리) 미리받기풀.execute(일) else Thread(일).start()
    }

    /** 캐시에 없는 주소들을 미리받기 풀로 받아 둔다. */
    fun prefetch(urls: List<String>, max: Int = 800) {
        for (u in urls) {
            if (u.isNotEmpty() && cache.get("$u@$max") == null) fetch(u, max, true, null)
        }
    }

    private var 큰사진바이트 = 0

    /** 캐시 여유로 미리받을 수 있는 장수(1~3). 큰 사진 한장 크기를 아직 모르면 8MB로 본다. */
    fun 미리받을장수(): Int {
        // Unknown size counts as 8MB per photo. With a 64MB cache, the spare space is 56MB, which
        // gives 7, capped at 3. With a 16MB cache, the spare space is 8MB, which is not below 8MB,
        // so the result is 1.
        val 한장 = if (큰사진바이트 > 0) 큰사진바이트 else 8 shl 20
        val 여유 = cache.maxSize() - 한장
        if (여유 < 한장) return 1
        return (여유 / 한장).coerceIn(1, 3)
    }

    /** 이웃(±1..N)을 캐시에 미리 받는다 — 화살표를 누르는 순간엔 준비가 끝나 있다.
     *  dir이 음수면 반대 방향으로 채운다. 뒤로한장이면 반대쪽 한장도 받는다.
     *  미리받기로 넘긴 주소들을 돌려준다. */
    fun prefetchAround(urls: List<String>, i: Int, dir: Int, max: Int = 1600, 뒤로한장: Boolean = false): List<String> {
        val n = urls.size
        if (n < 2) return emptyList()
        val d = if (dir < 0) -1 else 1
        val 몫 = 미리받을장수()
        val 목록 = ArrayList<String>()
        // The normalisation keeps negative i in range. For example, i=-1 with n=5 becomes 4.
        val 본것 = HashSet<Int>().also { it.add(((i % n) + n) % n) }
        var k = 1
        while (k <= 몫) {
            val j = ((((i + d * k) % n) + n) % n)
            // Stop once the walk wraps back to an index already taken. With n=3 and a count of 3,
            // only two neighbours are added.
            if (!본것.add(j)) break
            목록.add(urls[j])
            k++
        }
        // The opposite neighbour is added only when the count allows at least two, and only if it
        // is not already in the list.
        if (뒤로한장 && 몫 >= 2) {
            val j = ((((i - d) % n) + n) % n)
            if (본것.add(j)) 목록.add(urls[j])
        }
        prefetch(목록, max)
        return 목록
    }

    /** iv tag로 이미지에 바인딩 — 리사이클러 재활용 시 잘못된 이미지 방지, main thread에서 호출. */
    fun load(iv: ImageView, url: String, max: Int = 800) {
        val key = "$url@$max"
        // The tag is set before the cache check so that a slower fetch for an earlier key finds a
        // different tag and does not overwrite this image.
        iv.tag = key
        cache.get(key)?.let { iv.setImageBitmap(it); return }
        fetch(url, max) { bmp -> if (bmp != null && iv.tag == key) iv.setImageBitmap(bmp) }
    }

    // ========== 4) 확대 모달 (멀티 · 카운터) ==========

    /** 사진 확대 뷰어. 확대 · 스와이프로 전후 넘김 · 카운터 · 탭하면 닫힘.
     *  넘기는 방향 쪽 이웃 사진을 미리 받아 둔다. */
    fun viewer(a: Activity, urls: List<String>, start: Int = 0) {
        if (urls.isEmpty()) return
        val d = a.resources.displayMetrics.density; fun dp(v: Float) = (v * d).toInt()
        val root = FrameLayout(a).apply { setBackgroundColor(Ui.LINE) }

        val iv = ZoomImageView(a)
        root.addView(iv, FrameLayout.LayoutParams(-1, -1))

        val cnt = TextView(a).apply {
            setTextColor(Color.WHITE); textSize = 14f; setTypeface(null, Typeface.BOLD)
            setPadding(dp(12f), dp(6f), dp(12f), dp(6f))
            background = GradientDrawable().apply { setColor(Ui.PRIMARY); cornerRadius = 999f }
        }
        root.addView(cnt, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.START).apply { setMargins(dp(12f), dp(12f), 0, 0) })

        // 조작 안내
        val hint = TextView(a).apply {
            text = "두 손가락으로 확대 · 두 번 탭 · 좌우로 넘김 · 탭하면 닫힘"
            setTextColor(Ui.MUTED); textSize = 11f; gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(14f))
        }

        val close = TextView(a).apply {
            text = "\u2715"; setTextColor(Color.WHITE); textSize = 20f; gravity = Gravity.CENTER
            background = GradientDrawable().apply { setColor(Ui.PRIMARY); cornerRadius = 999f }
        }
        root.addView(hint, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        root.addView(close, FrameLayout.LayoutParams(dp(40f), dp(40f), Gravity.TOP or Gravity.END).apply { setMargins(0, dp(10f), dp(10f), 0) })

        val dlg = Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dlg.setContentView(root, ViewGroup.LayoutParams(-1, -1))

        val 로딩 = TextView(a).apply {
            text = "불러오는 중…"; setTextColor(Ui.TEXT); textSize = 13f
            setPadding(dp(14f), dp(8f), dp(14f), dp(8f))
            background = GradientDrawable().apply { setColor(0xFFF8FAFC.toInt()); cornerRadius = 999f }
            visibility = View.GONE
        }
        root.addView(로딩, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))

        var i = start
        // 어느 쪽으로 넘겨 왔나 — 미리받기가 이쪽부터 받아 놓는다. 기본은 다음쪽.
        var 방향 = 1
        // 방향이 막 바뀐 때(처음 포함) 한번만 반대쪽 한장도 받는다.
        var 방향바뀜 = true

        fun show() {
            // Wrapping i lets a swipe past either end loop around to the other end.
            i = ((i % urls.size) + urls.size) % urls.size
            cnt.text = "${i + 1} / ${urls.size}"
            val u = urls[i]
            val 있다 = cached(u, 1600)
            if (있다 != null) {
                iv.setImageBitmap(있다); 로딩.visibility = View.GONE
            } else {
                iv.setImageDrawable(null)
                로딩.text = "불러오는 중…"; 로딩.visibility = View.VISIBLE
                val 이번 = u
                // 비동기 — 받는 사이 다른 사진으로 넘어갔으면 결과를 버린다.
                fetch(u, 1600) { bmp ->
                    if (urls.getOrNull(i) != 이번) return@fetch   // 그새 다른 사진으로 떠났다
                    // Reaching here means the shown index still points at the requested URL,
                    // because a stale result returned above.
                    if (bmp != null) { iv.setImageBitmap(bmp); 로딩.visibility = View.GONE }
                    else { 로딩.text = "사진을 불러오지 못했습니다" }
                }
            }
            // 넘기는 방향 쪽 이웃을 미리 받아 둔다.
            prefetchAround(urls, i, 방향, 1600, 방향바뀜)
            // The opposite-side extra is requested only on the first show or right after a
            // direction change.
            방향바뀜 = false
        }

        // A change of swipe direction sets the flag so that the next prefetch also fetches one
        // photo behind.
        iv.onSwipe = { dir -> if (urls.size > 1) { if (dir != 방향) 방향바뀜 = true; 방향 = dir; i += dir; show() } }

        // 탭하면 닫힘
        iv.onTap = { dlg.dismiss() }
        close.setOnClickListener { dlg.dismiss() }

        show()
        dlg.show()
        dlg.window?.setLayout(-1, -1); dlg.window?.setBackgroundDrawable(ColorDrawable(Ui.LINE))
    }

    // ========== 5) 바코드 (Code 39) ==========

    /** Code 39 패턴 — 문자마다 9칸(n=좁은칸 w=넓은칸), 바와 공백이 번갈아 온다. '*'는 시작/끝 문자. */
    private val C39: Map<Char, String> = mapOf(
        '0' to "nnnwwnwnn",'1' to "wnnwnnnnw",'2' to "nnwwnnnnw",'3' to "wnwwnnnnn",'4' to "nnnwwnnnw",
        '5' to "wnnwwnnnn",'6' to "nnwwwnnnn",'7' to "nnnwnnwnw",'8' to "wnnwnnwnn",'9' to "nnwwnnwnn",
        'A' to "wnnnnwnnw",'B' to "nnwnnwnnw",'C' to "wnwnnwnnn",'D' to "nnnnwwnnw",'E' to "wnnnwwnnn",
        'F' to "nnwnwwnnn",'G' to "nnnnnwwnw",'H' to "wnnnnwwnn",'I' to "nnwnnwwnn",'J' to "nnnnwwwnn",
        'K' to "wnnnnnnww",'L' to "nnwnnnnww",'M' to "wnwnnnnwn",'N' to "nnnnwnnww",'O' to "wnnnwnnwn",
        'P' to "nnwnwnnwn",'Q' to "nnnnnnwww",'R' to "wnnnnnwwn",'S' to "nnwnnnwwn",'T' to "nnnnwnwwn",
        'U' to "wwnnnnnnw",'V' to "nwwnnnnnw",'W' to "wwwnnnnnn",'X' to "nwnnwnnnw",'Y' to "wwnnwnnnn",
        'Z' to "nwwnwnnnn",'-' to "nwnnnnwnw",'.' to "wwnnnnwnn",' ' to "nwwnnnwnn",'*' to "nwnnwnwnn",
        '$' to "nwnwnwnnn",'/' to "nwnwnnnwn",'+' to "nwnnnwnwn",'%' to "nnnwnwnwn",
    )

    /** 글자를 Code 39 바코드 비트맵으로 그린다. 대문자로 바꾼 뒤 지원하지 않는 글자는 빼고,
     *  바 아래에 원문을 적는다. narrow=좁은칸 px, 넓은칸은 그 3배. */
    fun code39(text: String, heightPx: Int = 140, narrow: Int = 3): Bitmap {
        // Unsupported characters are dropped, so s can be empty. In that case only the start and
        // stop '*' are drawn.
        val s = text.uppercase().filter { C39.containsKey(it) }
        val t = "*$s*"
        val wide = narrow * 3
        var total = 0
        // Each character has 3 wide and 6 narrow elements plus one narrow gap. With narrow=3 that
        // is 27+18+3 = 48px per character, and this includes the gap after the final '*'.
        for (c in t) { for (p in C39[c]!!) total += if (p == 'w') wide else narrow; total += narrow }  // 글자사이 1칸
        val pad = narrow * 10   // 좌우 여백
        // The extra 40px below the bars leaves room for the caption, which has its baseline at
        // heightPx+30.
        val bmp = Bitmap.createBitmap(total + pad * 2, heightPx + 40, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        cv.drawColor(Color.WHITE)
        val ink = Paint().apply { color = Color.BLACK }
        var x = pad
        for (c in t) {
            val pat = C39[c]!!
            for ((i, p) in pat.withIndex()) {
                val w = if (p == 'w') wide else narrow
                // Even positions in the pattern are bars and odd positions are spaces, so only
                // even ones are painted.
                if (i % 2 == 0) cv.drawRect(x.toFloat(), 0f, (x + w).toFloat(), heightPx.toFloat(), ink)
                x += w
            }
            x += narrow
        }
        // 바 아래에 원문 글자
        val tp = Paint().apply { color = Color.BLACK; textSize = 26f; isAntiAlias = true; textAlign = Paint.Align.CENTER; typeface = android.graphics.Typeface.MONOSPACE }
        // The caption shows the text as passed in, not the filtered and uppercased string that is
        // encoded.
        cv.drawText(text, bmp.width / 2f, heightPx + 30f, tp)
        return bmp
    }

}
