/*
 * Subscribes the phone to FCM topics, shows local notifications, and posts send requests to an
 * HTTP push function. subscribe and unsubscribe both derive the per-name topic through topicOf, so
 * the same name must be passed to both. show creates the channel before building a notification.
 * send runs its request on a new thread and reports the result through the optional done callback.
 */
package kr.normevia.b2b

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL

// ── Push: Firebase 토픽 구독 + 자체 푸시 함수로 발송 ──
object Push {
  const val CHANNEL = "b2b"
  // 자체 푸시 함수 — 시스템 설정 b2b.push 가 있으면 그 주소로
  val ENDPOINT: String get() = System.getProperty("b2b.push") ?: "https://push-server.example/.netlify/functions/push"
  const val SECRET = "YOUR_PUSH_SECRET"

  // ── 이 폰의 토픽명 ──
  // 이름의 UTF-8 바이트를 16진수로 바꾸고 "u_" 를 붙인다.
  fun topicOf(name: String): String {
    val h = name.toByteArray(Charsets.UTF_8)
    // Java's formatter adds 256 to a negative Byte, so each byte becomes exactly two hex digits;
    // for example, "ab" has bytes 0x61 0x62 and gives "u_6162".
    return "u_" + h.joinToString("") { "%02x".format(it) }
  }

  // "all" 토픽 + (이름 있으면) 그 사람 전용 토픽 구독
  fun subscribe(name: String) {
    // Any exception, such as one from FirebaseMessaging.getInstance, is swallowed, and the
    // returned subscribe tasks are not awaited, so success is never checked.
    runCatching {
      FirebaseMessaging.getInstance().subscribeToTopic("all")
      if (name.isNotEmpty()) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicOf(name))
      }
    }
  }
  // 그 사람 전용 토픽 구독 해지
  fun unsubscribe(name: String) {
    runCatching {
      if (name.isNotEmpty()) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicOf(name))
      }
    }
  }

  // Android 13+ 알림 권한 요청
  fun askPermission(a: Activity) {
    // Below API 33, notification permission is granted at install, so there is nothing to ask for.
    if (Build.VERSION.SDK_INT < 33) return
    if (ContextCompat.checkSelfPermission(a, android.Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED) {
      // The result comes back to the activity's onRequestPermissionsResult with request code 77.
      ActivityCompat.requestPermissions(a, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 77)
    }
  }

  fun channel(ctx: Context) {
    val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The channel is created only once, so changes made here later do not reach an existing
    // channel on the phone.
    if (nm.getNotificationChannel(CHANNEL) == null) {
      val ch = NotificationChannel(CHANNEL, "B2B종합 알림", NotificationManager.IMPORTANCE_HIGH).apply {
        description = "운영 알림 · 휴무 결과 · 새 버전"
        enableVibration(true)
      }
      nm.createNotificationChannel(ch)
    }
  }

  // 폰에 알림 표시 (탭하면 앱 실행). 알림 권한 없으면 조용히 무시
  fun show(ctx: Context, title: String, body: String, kind: String = "alert") {
    channel(ctx)
    // The channel is still created even when the permission check returns early.
    if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
    val intent = Intent(ctx, SplashActivity::class.java).apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
      putExtra("push", kind)
    }
    // The id comes from the clock modulo 100000, so values range from 0 to 99999; for example,
    // 1234567 ms gives 34567.
    val pi = PendingIntent.getActivity(ctx, (System.currentTimeMillis() % 100000).toInt(), intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    val n = NotificationCompat.Builder(ctx, CHANNEL)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setContentTitle(title).setContentText(body)
      .setStyle(NotificationCompat.BigTextStyle().bigText(body))
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setAutoCancel(true).setContentIntent(pi)
      .setDefaults(NotificationCompat.DEFAULT_ALL)
      .build()
    (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
      .notify((System.currentTimeMillis() % 100000).toInt(), n)
  }

  // 발송: kind = 공지 종류.
  // to: 이름 List 이면 그 사람들 전용 토픽에만, 그 밖에는 전 폰("all")
  fun send(to: Any, title: String, body: String, kind: String = "alert", key: String = "",
           done: ((ok: Boolean, err: String) -> Unit)? = null) {
    // done is invoked on this worker thread, not the main thread, so UI work inside it must be
    // posted back.
    Thread {
      var ok = false
      var msg = ""
      runCatching {
        // Null entries are dropped and an empty list gives "[]"; a plain String or any other
        // non-List value goes to "all".
        val targets = when (to) {
          is List<*> -> to.filterNotNull().joinToString(",", "[", "]") { "\"${esc(it.toString())}\"" }
          else -> "\"all\""
        }
        val json = """{"secret":"$SECRET","to":$targets,"title":"${esc(title)}","body":"${esc(body)}","kind":"${esc(kind)}","key":"${esc(key)}"}"""
        val c = URL(ENDPOINT).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.connectTimeout = 8000; c.readTimeout = 15000; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        val code = c.responseCode
        // For codes of 400 and above, the error stream is read; a missing or unreadable body
        // leaves msg as "".
        msg = runCatching { (if (code < 400) c.inputStream else c.errorStream)!!.bufferedReader(Charsets.UTF_8).readText() }.getOrDefault("")
        // The body must contain "ok":true written exactly that way, with no spaces, or a 2xx
        // response still counts as a failure.
        ok = code in 200..299 && msg.contains("\"ok\":true")
        c.disconnect()
      }.onFailure { msg = it.message ?: "연결 실패" }
      // done is called exactly once, after either success or failure.
      done?.invoke(ok, msg)
    }.start()
  }
  /**
   * The backslash is replaced first so the backslashes added by later replacements are not
   * doubled; carriage returns are removed.
   */
  private fun esc(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "")
}
