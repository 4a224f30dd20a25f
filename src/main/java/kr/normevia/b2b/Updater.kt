/*
 * Compares the version record stored under one database node with this build's version code and
 * reacts in one of three ways: a higher server code with a url offers a download, a lower code
 * tries to publish this build, and an equal code starts a background probe of the apk at APK_URL.
 * Network work runs on plain threads, and each dialog or toast is posted to the main looper and
 * skipped if the activity is finishing. Quiet calls to the probe and the publish step run once per
 * process, through the probeTried and publishTried flags. Both download paths write the same file
 * name and hand it to 설치.
 */
package kr.normevia.b2b

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

/** 자동 업데이트.
 *  흐름: Firebase 에 적힌 버전번호 확인 → 새 버전이면 안내하고, 받기를 누르면
 *  내려받아 설치 화면으로 넘어간다.
 *  서버에 적힌 번호가 이 빌드보다 낮으면 서버의 apk 가 이 빌드와 같은지 확인해 공표하고,
 *  같으면 서버의 apk 가 바뀌었는지 직접 살펴본다. */
object Updater {

    /**
     * Worker threads post through this handler, so dialogs, toasts and onState calls run on the UI
     * thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * The node holds code, name, url, note and force, which check reads; probeServer and
     * publishSelf write it.
     */
    const val NODE = "appVersionNormevia"
    // 시스템 설정 b2b.apk 가 있으면 그 주소로
    val APK_URL: String get() = System.getProperty("b2b.apk") ?: "https://updates.example/app/b2b-normevia.apk"

    /**
     * Returns 0 if package info can't be read, so any positive server code then counts as newer.
     * From API 28 it uses the long version code; below that, the int code widened.
     */
    internal fun myCode(ctx: Context): Long = runCatching {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else pi.versionCode.toLong()
    }.getOrDefault(0L)

    /**
     * Gives "?" both when versionName is null and when the lookup throws.
     */
    fun myVersionName(ctx: Context): String = runCatching {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "?"
    }.getOrDefault("?")

    /** 마지막 상태를 기록하고 메인 스레드에서 onState 에 알린다. */
    private fun checkState(onState: ((String) -> Unit)?, s: String) {
        // Set before posting, so 마지막상태 already holds the new value when onState runs later on the
        // main thread.
        마지막상태 = s
        main.post { onState?.invoke(s) }
    }

    var 마지막상태: String = ""

    /**
     * 소리내기 shows results even when nothing is new and lets probe and publish run again; 조용히 skips
     * the dialog for a newer version and only reports "new".
     */
    fun check(act: Activity, 소리내기: Boolean = false, 조용히: Boolean = false,
              onState: ((String) -> Unit)? = null) {
        // Returns without any onState call, so the caller gets no state in this case.
        if (!Repo.ready) return
        Repo.db.getReference(NODE).get()
            .addOnSuccessListener { s ->
                val code = s.child("code").value?.toString()?.toDoubleOrNull()?.toLong() ?: 0L
                val name = s.child("name").value?.toString().orEmpty()
                val url = s.child("url").value?.toString().orEmpty()
                val note = s.child("note").value?.toString().orEmpty()
                // Only a stored boolean true counts; the string "true" leaves force false.
                val force = s.child("force").value == true
                when {
                    // A newer code with an empty url is not offered; it falls through to the else
                    // branch and starts a probe.
                    code > myCode(act) && url.isNotEmpty() -> {
                        checkState(onState, "new")
                        if (조용히) return@addOnSuccessListener
                        main.post { if (!act.isFinishing) 안내(act, name, note, url, force) }
                    }
                    // The server is behind this build, so this build may be the new release, and
                    // publishSelf checks whether the server apk matches it.
                    code < myCode(act) -> {
                        publishSelf(act, 소리내기)
                        checkState(onState, "latest")
                    }
                    else -> {
                        // "latest" is reported at once, before the probe finishes; the probe may
                        // report "new" later.
                        probeServer(act, 소리내기, 조용히, onState)
                        checkState(onState, "latest")
                        if (소리내기) {
                            main.post {
                                if (!act.isFinishing)
                                    AlertDialog.Builder(act)
                                        .setTitle("최신 버전입니다")
                                        .setMessage("현재 ${myVersionName(act)} (code ${myCode(act)})")
                                        .setPositiveButton("확인", null).show()
                            }
                        }
                    }
                }
            }
            .addOnFailureListener { e ->
                checkState(onState, "fail")
                // onState still gets "fail"; the dialog appears only for an explicit check.
                if (소리내기) main.post {
                        if (!act.isFinishing)
                            AlertDialog.Builder(act)
                                .setTitle("확인하지 못했습니다")
                                .setMessage(e.message ?: "")
                                .setPositiveButton("확인", null).show()
                    }
            }
    }

    /** 서버의 apk 가 바뀌었으면 실제로 내려받아 버전 코드를 읽고, 이 빌드보다 새것이면
     *  공표한 뒤 설치를 권한다. ETag 가 없으면 크기로 바뀜을 가린다. */
    private var probeTried = false
    internal fun probeServer(act: Activity, 소리내기: Boolean, 조용히: Boolean = false,
                             onState: ((String) -> Unit)? = null) {
        // The flag is set before the thread runs, so later quiet calls return even if the first
        // probe failed.
        if (probeTried && !소리내기) return
        probeTried = true
        val myCodeNow = myCode(act)
        val prefs = act.getSharedPreferences("b2b", 0)
        Thread {
            runCatching {
                // Size of the installed apk, compared with the server size when there is no ETag.
                val myLen = java.io.File(act.applicationInfo.sourceDir).length()
                val conn = (java.net.URL(APK_URL).openConnection() as java.net.HttpURLConnection).apply {
                    // HEAD fetches only headers; identity encoding keeps Content-Length equal to
                    // the raw file size, and no-cache asks for a fresh answer.
                    requestMethod = "HEAD"; connectTimeout = 8000; readTimeout = 8000
                    instanceFollowRedirects = true
                    setRequestProperty("Accept-Encoding", "identity")
                    setRequestProperty("Cache-Control", "no-cache")
                }
                // A non-2xx status gives -1, and so does an unknown length, since
                // contentLengthLong returns -1 then; the next check stops on either.
                val serverLen = if (conn.responseCode in 200..299) conn.contentLengthLong else -1L
                val serverTag = (conn.getHeaderField("ETag") ?: "").trim()
                conn.disconnect()
                // A length of 1024 bytes or less, or a missing length, is not treated as an apk.
                if (serverLen <= 1024) return@runCatching
                if (serverTag.isNotEmpty()) {
                    // If this tag was already downloaded, a quiet probe stops; an explicit check
                    // downloads it again.
                    if (prefs.getString("probedTag", "") == serverTag && !소리내기) return@runCatching
                } else {
                    // Without an ETag, a size equal to the installed apk counts as the same build,
                    // even for an explicit check.
                    if (serverLen == myLen) return@runCatching
                    if (prefs.getLong("probedLen", -1L) == serverLen && !소리내기) return@runCatching
                }
                // Falls back to internal storage when getExternalFilesDir returns null; 내려받기 uses
                // the same name, so each replaces the other's file.
                val dir = act.getExternalFilesDir(null) ?: act.filesDir
                val out = java.io.File(dir, FILE_NAME)
                if (out.exists()) out.delete()
                val c = (java.net.URL(APK_URL).openConnection() as java.net.HttpURLConnection).apply {
                    connectTimeout = 15000; readTimeout = 60000; instanceFollowRedirects = true
                    connect()
                }
                if (c.responseCode !in 200..299) { c.disconnect(); return@runCatching }
                c.inputStream.use { input ->
                    java.io.FileOutputStream(out).use { fos ->
                        input.copyTo(fos, 32 * 1024)
                    }
                }
                c.disconnect()
                // Saved after a full download but before the version check, so an apk that turns
                // out the same or older is not fetched again by the next quiet probe.
                prefs.edit().putLong("probedLen", serverLen).putString("probedTag", serverTag).apply()
                // getPackageArchiveInfo returns null for a file that isn't a readable package; the
                // probe then stops silently.
                val pi = act.packageManager.getPackageArchiveInfo(out.absolutePath, 0) ?: return@runCatching
                if (pi.packageName != act.packageName) return@runCatching
                val code = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else pi.versionCode.toLong()
                val name = pi.versionName ?: ""
                if (code <= myCodeNow) return@runCatching
                // updateChildren merges only these keys, so other children such as force keep
                // their values.
                Repo.db.getReference(NODE).updateChildren(mapOf(
                    "code" to code, "name" to name, "url" to APK_URL, "note" to "",
                    "publishedBy" to "${Repo.worker} (자동 감지)",
                    "publishedAt" to System.currentTimeMillis()))
                // "new" is reported even when 조용히 suppresses the dialog.
                checkState(onState, "new")
                if (조용히) return@runCatching
                main.post {
                    if (act.isFinishing) return@post
                    // The install button uses the file already downloaded, so no second download
                    // happens.
                    AlertDialog.Builder(act)
                        .setTitle("업데이트가 있습니다")
                        .setMessage("현재 ${myVersionName(act)}  →  새 버전 $name\n\n서버에서 새 빌드를 찾아 이미 받아 두었습니다. 설치만 하면 됩니다.")
                        .setPositiveButton("설치") { _, _ -> 설치(act, out) }
                        .setNegativeButton("나중에", null).show()
                }
            }.onFailure { e ->
                if (소리내기) main.post {
                        // Probe errors are shown only for explicit checks; quiet failures are
                        // dropped.
                        if (!act.isFinishing) Toast.makeText(act, "서버 apk 확인 실패: ${e.message ?: ""}", Toast.LENGTH_SHORT).show()
                    }
            }
        }.start()
    }

    private var publishTried = false
    internal fun publishSelf(act: Activity, 소리내기: Boolean) {
        if (publishTried && !소리내기) return
        publishTried = true
        // Written on the worker thread and read later on that same thread; why holds the reason
        // when the HEAD request fails.
        var serverLen = -1L; var myLen = -1L; var why = ""
        val myCodeNow = myCode(act); val myName = myVersionName(act)
        Thread {
            runCatching {
                myLen = java.io.File(act.applicationInfo.sourceDir).length()
                val conn = (java.net.URL(APK_URL).openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "HEAD"; connectTimeout = 8000; readTimeout = 8000
                    instanceFollowRedirects = true
                    setRequestProperty("Accept-Encoding", "identity")
                    setRequestProperty("Cache-Control", "no-cache")
                }
                // Any other status leaves serverLen at -1 and records the code in why.
                if (conn.responseCode in 200..299) serverLen = conn.contentLengthLong
                else why = "서버 응답 ${conn.responseCode}"
                conn.disconnect()
            }.onFailure { e -> why = e.message ?: "연결 실패" }
            // Size equality is the only match test: an apk of 5,242,880 bytes both installed and
            // on the server publishes this build's code and name.
            if (serverLen > 0 && serverLen == myLen) {
                Repo.db.getReference(NODE).updateChildren(mapOf(
                    "code" to myCodeNow, "name" to myName, "url" to APK_URL, "note" to "",
                    "publishedBy" to Repo.worker, "publishedAt" to System.currentTimeMillis()))
                    .addOnSuccessListener {
                        main.post {
                            if (!act.isFinishing) Toast.makeText(act, "📣 새 버전 $myName 공표됨 — 다른 기기는 다음 실행 때 안내받습니다", Toast.LENGTH_LONG).show()
                        }
                    }
                    .addOnFailureListener { e ->
                        main.post { if (!act.isFinishing) Toast.makeText(act, "버전 공표 실패: ${e.message ?: ""}", Toast.LENGTH_LONG).show() }
                    }
            } else if (Repo.isAdmin() || 소리내기) {
                // A non-empty why means the HEAD failed; an empty one means the server answered
                // but the size differed.
                val msg = if (why.isNotEmpty()) "이 빌드($myName)는 서버보다 새 버전이지만 apk 를 확인하지 못했습니다: $why"
                          else "이 빌드($myName)는 서버보다 새 버전이지만 updates.example/app 의 apk 가 이 빌드가 아닙니다.\napk 를 올린 뒤 앱을 다시 켜면 공표됩니다."
                main.post {
                    if (!act.isFinishing)
                        AlertDialog.Builder(act).setTitle("아직 공표 전")
                            .setMessage(msg).setPositiveButton("확인", null).show()
                }
            }
        }.start()
    }

    private const val FILE_NAME = "b2b-normevia-update.apk"

    /**
     * force makes the dialog non-cancelable and drops the 나중에 button, so 받기 is the only way out.
     * An empty name or note is left out of the message.
     */
    internal fun 안내(act: Activity, name: String, note: String, url: String, force: Boolean) {
        val msg = StringBuilder()
        msg.append("현재 ").append(myVersionName(act))
        if (name.isNotEmpty()) msg.append("  →  새 버전 ").append(name)
        if (note.isNotEmpty()) msg.append("\n\n").append(note)
        val b = AlertDialog.Builder(act)
            .setTitle("업데이트가 있습니다")
            .setMessage(msg.toString())
            .setCancelable(!force)
            .setPositiveButton("받기") { _, _ -> 내려받기(act, url) }
        if (!force) b.setNegativeButton("나중에", null)
        b.show()
    }

    /** 백그라운드에서 받으며 진행률을 대화상자에 보이고, 다 받으면 설치 화면으로 넘어간다. */
    private fun 내려받기(act: Activity, url: String) {
        // Non-cancelable while downloading; the worker dismisses it on the main thread on both
        // success and failure.
        val dlg = AlertDialog.Builder(act)
            .setTitle("내려받는 중").setMessage("0%").setCancelable(false).create()
        dlg.show()
        Thread {
            // Kept outside the try so that finally can disconnect even when an exception is thrown
            // after connect.
            var conn: java.net.HttpURLConnection? = null
            try {
                val dir = act.getExternalFilesDir(null) ?: act.filesDir
                val out = java.io.File(dir, FILE_NAME)
                if (out.exists()) out.delete()
                conn = (java.net.URL(url).openConnection() as java.net.HttpURLConnection).apply {
                    connectTimeout = 15000; readTimeout = 30000; instanceFollowRedirects = true
                    connect()
                }
                val c = conn!!
                if (c.responseCode !in 200..299)
                    throw Exception("서버 응답 ${c.responseCode}")
                // contentLength is -1 when unknown; then no percentages are posted and the dialog
                // stays at 0%.
                val total = c.contentLength.toLong()
                c.inputStream.use { input ->
                    java.io.FileOutputStream(out).use { fos ->
                        val buf = ByteArray(16 * 1024); var n: Int
                        var done = 0L; var lastPct =-1
                        while (input.read(buf).also { n = it } > 0) {
                            fos.write(buf, 0, n); done += n
                            if (total > 0) {
                                // E.g. 3,000,000 of 12,000,000 bytes gives 25; a post happens only
                                // when the whole percent changes, so at most about 101 posts.
                                val pct = (done * 100 / total).toInt()
                                if (pct != lastPct) {
                                    lastPct = pct
                                    main.post { dlg.setMessage("$pct%") }
                                }
                            }
                        }
                    }
                }
                // A file under 1024 bytes is treated as an empty or error response.
                if (out.length() < 1024) throw Exception("파일이 비어 있습니다. 주소를 확인하세요")
                val pi = act.packageManager.getPackageArchiveInfo(out.absolutePath, 0)
                if (pi == null || pi.packageName != act.packageName) {
                    // A wrong file is deleted so it can't be installed later.
                    out.delete()
                    throw Exception("받은 파일이 이 앱의 설치 파일이 아닙니다. 주소를 확인하세요")
                }
                main.post {
                    // runCatching guards dismiss in case the dialog's window is already gone.
                    runCatching { dlg.dismiss() }
                    if (!act.isFinishing) 설치(act, out)
                }
            } catch (e: Exception) {
                main.post {
                    runCatching { dlg.dismiss() }
                    if (!act.isFinishing)
                        AlertDialog.Builder(act)
                            .setTitle("받지 못했습니다")
                            .setMessage(e.message ?: "")
                            .setPositiveButton("확인", null).show()
                }
            } finally {
                runCatching { conn?.disconnect() }
            }
        }.start()
    }

    private fun 설치(act: Activity, apk: java.io.File) {
        // Without the permission, the user is sent to this app's unknown-sources setting and must
        // press 받기 again; nothing installs on return.
        if (!act.packageManager.canRequestPackageInstalls()) {
            AlertDialog.Builder(act)
                .setTitle("설치 권한이 필요합니다")
                .setMessage("이 기기에서 처음 업데이트할 때 한 번만 허용하면 됩니다.\n\n설정으로 가서 이 앱을 허용한 뒤 돌아와 다시 받기를 누르세요.")
                .setNegativeButton("취소", null)
                .setPositiveButton("설정 열기") { _, _ ->
                    runCatching {
                        act.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${act.packageName}")))
                    }
                }.show()
            return
        }
        // The authority must match a FileProvider declared as package name plus ".fileprovider";
        // the content URI together with the read-grant flag lets the installer read the
        // app-private file.
        val uri = FileProvider.getUriForFile(act, "${act.packageName}.fileprovider", apk)
        val i = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A failed start, such as no activity to handle the intent, is shown in a dialog instead
        // of crashing.
        val r = runCatching { act.startActivity(i) }
        if (r.isFailure) {
            AlertDialog.Builder(act)
                .setTitle("설치 화면을 열지 못했습니다")
                .setMessage(r.exceptionOrNull()?.message ?: "")
                .setPositiveButton("확인", null).show()
        }
    }
}
