package kr.normevia.b2b

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.ContextCompat

import java.util.HashMap

// === 스캐너 도구 묶음 ===
// 바코드 스캐너 수신기 — M3 PDA의 'm3scannerdata' 브로드캐스트를 모든 액티비티에서 받는다.
// 같은 코드가 여러 길(키보드/신호/카메라)로 연달아 들어오면 한 번만 받는다.
object Scanner {
    private const val M3_ACTION = "com.android.server.scannerservice.broadcast"
    private const val M3_DATA = "m3scannerdata"
    private const val M3_RAW = "m3scannerdata_raw"
    private val main = Handler(Looper.getMainLooper())

    // 액티비티마다 등록한 방송 수신기. 키는 Activity(액티비티당 1개).
    private val 수신기 = HashMap<Activity, BroadcastReceiver>()

    // === 길(경로) 식별 + 중복 스캔 쌍 판정 ===
    const val 길_키보드 = "키보드"
    const val 길_신호 = "신호"
    const val 길_카메라 = "카메라"

    // 키보드 길로 스캔이 들어온 적이 있는지
    var 키보드도옴 = false
        private set
    fun 받을까(code0: String, 길: String): Boolean {
        // Codes are trimmed and lowercased, so the same code differing only in case still pairs
        // up.
        val code = code0.trim().lowercase()
        if (길 == 길_키보드) 키보드도옴 = true
        val now = SystemClock.uptimeMillis()
        // Dropped only for the same code on a different path within 800 ms. Keyboard at 1000 ms
        // and signal at 1500 ms drops the second; at 1900 ms both pass. The same path repeating
        // always passes.
        if (짝코드.isNotEmpty() && 짝코드 == code && 짝길 != 길 && now - 짝때 < 짝시간) {
            // 같은 코드가 짧은 시간 안에 다른 길로 또 들어오면 중복으로 보고 버린다.
            짝코드 = ""
            return false
        }
        짝코드 = code; 짝길 = 길; 짝때 = now
        return true
    }
    private var 짝코드 = ""
    private var 짝길 = ""
    private var 짝때 = 0L
    private const val 짝시간 = 800L

    // PDA 신호를 한 번이라도 받았는지
    var 신호받음 = false
        private set

    // 액티비티가 재개될 때 수신기를 붙이고, 멈추거나 끝날 때 뗀다.
    fun 설치(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) {
                // One receiver per activity; a second resume adds none.
                if (a in 수신기) return
                val r = object : BroadcastReceiver() {
                    // M3 방송에서 코드를 꺼내 메인 스레드로 넘긴다.
                    override fun onReceive(c: Context, i: Intent) {
                        val data = i.getStringExtra(M3_DATA)
                            ?: i.getByteArrayExtra(M3_RAW)?.let { String(it, Charsets.UTF_8) }
                            ?: ""
                        val code = data.trim()
                        if (code.isNotEmpty()) main.post { 받음(a, code) }
                    }
                }
                // A failed registration is swallowed and never enters the map, so pause and
                // destroy have nothing to unregister.
                runCatching {
                    ContextCompat.registerReceiver(
                        a, r, IntentFilter(M3_ACTION),
                        ContextCompat.RECEIVER_EXPORTED, // 외부에서 오는 방송 수신 허용
                    )
                    수신기[a] = r
                }
            }
            override fun onActivityPaused(a: Activity) {
                // Pause and destroy both remove, so unregister runs only for the first.
                수신기.remove(a)?.let { runCatching { a.unregisterReceiver(it) } }
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {
                수신기.remove(a)?.let { runCatching { a.unregisterReceiver(it) } }
            }
        })
    }

    // 코드를 받은 창에 전달한다.
    // 1) 화면이 받는화면을 구현하면 그쪽이 처리한다.
    // 2) 아니면 지금 포커스된 입력칸에 넣고 Enter까지 보낸다.
    private fun 받음(a: Activity, code: String) {
        if (a.isFinishing) return
        // The toast shows only on the first code received.
        if (!신호받음) {
            신호받음 = true
            runCatching { Toast.makeText(a, "📡 PDA 스캐너 직접 연결됨", Toast.LENGTH_SHORT).show() }
        }
        if (a is 받는화면) {
            a.스캔받음(code)
            return
        }
        // 창에 포커스가 없으면 입력칸에 넣지 않는다
        if (!a.hasWindowFocus()) return
        // Codes are dropped when the focused view is not an EditText.
        val v = a.currentFocus as? EditText ?: return
        main.postDelayed({
            if (a.isFinishing) return@postDelayed
            // Skipped if the field already holds the code, ignoring case, so it is not entered
            // twice.
            if (!v.text.toString().contains(code, true)) {
                v.setText(code)
                runCatching { v.setSelection(code.length) }          // 커서를 끝으로
                // Both down and up are sent, so key listeners on either action see the Enter.
                v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            }
        }, 300)
    }

    // 스캔 코드를 직접 받는 화면이 구현한다.
    interface 받는화면 {
        fun 스캔받음(code: String)
    }
}
