package kr.normevia.b2b

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * 스플래시 — 가운데에 진행바·상태문구를 얹고 서버 명단 로드를 기다린다.
 * 핵심: **서버 명단 로드가 진행률과 연동**된다 — 준비될 때까지
 * 움직이고(가짜 진행), 도착하면 즉시 꽉 채운 뒤 메뉴 또는 로그인으로.
 * 5초 안에 못 받으면 "서버가 느립니다" 문구로 바꾸고 그냥 넘어간다.
 */
class SplashActivity : AppCompatActivity() {

  /**
   * Percent shown on the bar. It climbs 3 per 130 ms tick and stops at 90, so the fake phase tops
   * out after about 30 ticks, roughly 3.9 s.
   */
  private var progress = 0
  // 명단 준비 완료 여부
  private var ready = false
  // 5초 안에 명단을 못 받았는지
  private var slow = false

  /** 진행 틱과 화면 전환 예약용 — 종료 시 콜백 일괄 제거. */
  private val mainHandler = Handler(Looper.getMainLooper())
  /** 지난번 종료 원인 창 — 떠 있는 동안은 다음 화면으로 넘어가지 않는다. */
  private var 크래시창: androidx.appcompat.app.AlertDialog? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    val bar = findViewById<ProgressBar>(R.id.splashBar)
    val text = findViewById<TextView>(R.id.splashText)
    Repo.init(this)
    // 지난번 종료 때 남긴 크래시 내용을 한 번 띄우고 지운다
    val prefs = getSharedPreferences("b2b", MODE_PRIVATE)
    val crash = prefs.getString("lastCrash", null)
    if (!crash.isNullOrEmpty()) {
      prefs.edit().remove("lastCrash").apply()
      크래시창 = androidx.appcompat.app.AlertDialog.Builder(this)
        .setTitle("지난번 종료 원인")
        .setMessage(crash)
        .setPositiveButton("확인", null)
        .show()
    }
    // 명단이 오면 준비 완료로
    Repo.loadPeople { _ -> ready = true }

    // 5초 안에 못 받으면 '느립니다' 문구로 바꾸고 준비된 것으로 보고 넘어간다.
    mainHandler.postDelayed({
      // If the list already arrived, this does nothing. That keeps slow false, so the normal start
      // message is shown.
      if (!ready) {
        slow = true
        ready = true
      }
    }, 5000)

    // 진행 애니메이션 — 준비 전엔 가짜 진행(90%까지), 준비되면 즉시 100% 후 다음 화면
    val tick = object : Runnable {
      override fun run() {
        // Once ready and the crash note is closed, the tick schedules nothing further. The screen
        // change therefore fires once and the loop ends.
        if (ready) {
          bar.progress = 100
          text.text = if (slow) "서버가 느립니다 · 그냥 시작합니다" else "시작합니다"
          // 종료 원인 창을 읽고 닫을 때까지 기다린다(창이 떠 있는 채로 끝내면 내용을 못 읽는다).
          if (크래시창?.isShowing == true) { mainHandler.postDelayed(this, 130); return }
          // 자동 입장 — 저장된 작업자가 있고 keepDate 가 오늘이거나 'ALWAYS'(PDA 제외)면 메뉴로 바로 간다.
          val keepName = prefs.getString("worker", "") ?: ""
          val keepDate = prefs.getString("keepDate", "") ?: ""
          // The saved worker is reused only when keepDate is today's key. It is also reused when
          // keepDate is "ALWAYS", but never on a PDA. An empty worker name always goes to login.
          val keepToday = keepName.isNotEmpty() && (
            keepDate == FloorRepo.todayKey() ||
            (keepDate == "ALWAYS" && !Repo.isPda()))
          if (keepToday) {
            Repo.setWorker(keepName)
            // 저장된 등급으로 먼저 세팅하고, 실제 등급은 비동기로 받아 저장한다.
            Repo.setRole(Repo.저장등급(prefs, keepName))
            text.text = "$keepName 님 · 고정 로그인"
            // The menu opens after 250 ms whether or not this returns. A late role updates Repo
            // and prefs but not the screen already shown.
            Repo.loadRole(keepName) { role ->
              if (role != null) {
                Repo.setRole(role)
                prefs.edit().putString("keepRole", role).putString("keepRoleName", keepName).apply()
              }
            }
            // The 250 ms delay leaves the full bar and message visible briefly before the next
            // screen.
            mainHandler.postDelayed({
              startActivity(android.content.Intent(
                this@SplashActivity, MenuActivity::class.java))
              finish()
            }, 250)
          } else {
            mainHandler.postDelayed({
              startActivity(android.content.Intent(
                this@SplashActivity, LoginActivity::class.java))
              finish()
            }, 250)
          }
          return
        }
        // The bar is held at 90 so that 100 only ever means the list is ready or the timeout
        // fired.
        if (progress < 90) {
          progress += 3
          bar.progress = progress
        }
        text.text = if (progress < 40) "서버에 연결하는 중…" else "명단을 불러오는 중…"
        mainHandler.postDelayed(this, 130)
      }
    }
    mainHandler.post(tick)
  }

  /** 화면이 닫힌 뒤 남은 예약 콜백(진행 틱·화면 넘김)이 돌지 않게 제거한다. */
  override fun onDestroy() {
    // Clearing all callbacks here also cancels the 5 s timeout and any pending screen change. An
    // activity that was closed early therefore never opens another one.
    mainHandler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }
}
