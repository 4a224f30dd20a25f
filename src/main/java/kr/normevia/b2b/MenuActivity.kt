package kr.normevia.b2b

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** 메뉴 — 작업자·버전, 화면마다 단추, 로그아웃. */
class MenuActivity : AppCompatActivity() {
    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        setContentView(R.layout.activity_menu)
        Push.askPermission(this)
        findViewById<TextView>(R.id.menuWorker).text = "${Repo.worker} 님"
        findViewById<TextView>(R.id.menuVersion).apply {
            text = "v${Updater.myVersionName(this@MenuActivity)} · 업데이트 확인"
            setOnClickListener { Updater.check(this@MenuActivity, 소리내기 = true) }
        }
        // 검수 단추는 Repo.mode 를 고르고 검수 화면으로
        for ((id, m) in listOf(R.id.btnEmart to "EMART", R.id.btnJoongbu to "JOONGBU", R.id.btnNormevia to "NORMEVIA", R.id.btnWater to "WATER"))
            findViewById<View>(id).setOnClickListener { Repo.mode = m; startActivity(Intent(this, MainActivity::class.java)) }
        for ((id, m) in listOf(R.id.btnBatches to "batches", R.id.btnFloor to "dests", R.id.btnCompany to "company",
                R.id.btnDist to "dist", R.id.btnUnmap to "unmap", R.id.btnUninsp to "uninsp"))
            findViewById<View>(id).setOnClickListener { startActivity(Intent(this, ListActivity::class.java).putExtra("mode", m)) }
        val 화면 = listOf(R.id.btnYeoju to YeojuInspActivity::class.java, R.id.btnYeojuList to YeojuActivity::class.java,
            R.id.btnMembers to MemberActivity::class.java, R.id.btnBrk to BreakingActivity::class.java,
            R.id.btnPersonnel to PersonnelActivity::class.java, R.id.btnVolume to VolumeActivity::class.java,
            R.id.btnProgLog to ProgLogActivity::class.java, R.id.btnWork to WorkActivity::class.java,
            R.id.btnDamageMonth to DamageMonthActivity::class.java)
        for ((id, c) in 화면) findViewById<View>(id).setOnClickListener { startActivity(Intent(this, c)) }
        val root = window.decorView
        for ((tag, c) in listOf("damage" to DamageActivity::class.java, "photo" to PhotoActivity::class.java, "missing" to MissingActivity::class.java))
            root.findViewWithTag<View>(tag).setOnClickListener { startActivity(Intent(this, c)) }
        findViewById<View>(R.id.btnAlert).setOnClickListener { 알림보내기() }
        findViewById<View>(R.id.menuLogout).setOnClickListener {
            // 고정 로그인을 지우고 구독을 끊는다 — 스플래시가 다시 로그인으로 보낸다
            getSharedPreferences("b2b", MODE_PRIVATE).edit().remove("keepDate").apply()
            Push.unsubscribe(Repo.worker)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /** 전 폰(all)에 알림 — Push.send. */
    private fun 알림보내기() {
        val title = EditText(this).apply { hint = "제목" }
        val body = EditText(this).apply { hint = "내용" }
        AlertDialog.Builder(this).setTitle("알림 보내기")
            .setView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(title); addView(body) })
            .setPositiveButton("보내기") { _, _ ->
                Push.send("all", title.text.toString().trim(), body.text.toString().trim()) { ok, err ->
                    runOnUiThread { Toast.makeText(this, if (ok) "보냈습니다" else "보내지 못했습니다 $err", Toast.LENGTH_SHORT).show() }
                }
            }
            .setNegativeButton("취소", null).show()
    }
}
