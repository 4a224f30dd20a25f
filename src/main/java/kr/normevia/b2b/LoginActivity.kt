/*
 * Lets a worker pick a name from a list, checks the password through Repo.계정서버 in a popup, and on
 * success records the login in the "b2b" preferences and opens MenuActivity. onCreate fills the
 * list from Repo.loadPeople with the last worker moved to the top. pick sends names in
 * Repo.OPEN_ACCOUNTS straight to enter and the rest to askPw. submit reads the server reply and
 * either enters, forces a new password through askNewPw, or shows an error. The status TextView is
 * the one message line every step writes to, so it must be bound in onCreate before any popup
 * runs.
 */
package kr.normevia.b2b

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {
    private lateinit var list: ListView
    lateinit var status: TextView

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        setContentView(R.layout.activity_login)
        list = findViewById(R.id.nameList)
        status = findViewById(R.id.status)
        Repo.init(this)
        Updater.check(this)
        val sp = getSharedPreferences("b2b", Context.MODE_PRIVATE)
        // "worker" is the name saved by enter; a missing key gives an empty string, which means no
        // earlier login.
        val last = sp.getString("worker", "") ?: ""
        status.text = if (last.isEmpty()) "이름을 선택하세요" else "지난번: $last"
        // 접속 유형(PDA 여부)별 문구
        val keepChk = findViewById<CheckBox>(R.id.keepLogin)
        // Restored from keepPref, which enter writes; whether it is checked decides what enter
        // stores as keepDate.
        keepChk.isChecked = sp.getBoolean("keepPref", false)
        keepChk.text = if (Repo.isPda()) "🔒 고정 로그인 (PDA · 오늘 하루)"
                       else "🔒 고정 로그인 (로그아웃 전까지)"
        // 사원 목록을 받아 표시
        Repo.loadPeople { names ->
            runOnUiThread {
                // 지난번 이름을 리스트 맨 위로
                val order = if (last.isNotEmpty() && names.contains(last))
                    // Example: names [A, B, C] with last B gives [B, A, C]; if last is not in the
                    // list the order is left as it came.
                    listOf(last) + names.filter { it != last } else names
                list.adapter = ArrayAdapter(this, R.layout.item_name, order)
                // The click index points into order, not names, so the listener must read the same
                // list the adapter shows.
                list.setOnItemClickListener { _, _, i, _ -> pick(order[i]) }
            }
        }
    }

    private fun pick(n: String) {
        // Open accounts enter without a role, so enter falls back to "general".
        if (n in Repo.OPEN_ACCOUNTS) enter(n) else askPw(n)
    }

    // ── 비밀번호 검증 (팝업) ─────────────────────────
    // 계정 서버에서 로그인 확인. '처음 오는 이름'이면 서버가
    // 0000으로 계정을 만들고, 새 비밀번호를 정하게 한다. 서버 응답이 없으면 들어가지 못한다.
    private fun askPw(n: String) {
        val v = layoutInflater.inflate(R.layout.dialog_pw, null)
        val et = v.findViewById<EditText>(R.id.pwInput)
        v.findViewById<TextView>(R.id.pwTitle).text = n
        v.findViewById<TextView>(R.id.pwSub).text = "비밀번호를 입력하세요"
        val d = AlertDialog.Builder(this).setView(v).create()
        // 다이얼로그 기본 배경을 투명하게
        d.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
        // An IME action can come with a null event, and a hardware Enter sends both down and up;
        // accepting only null or ACTION_DOWN submits once per press, and returning true consumes
        // the event.
        et.setOnEditorActionListener { _, _, e ->
            if (e == null || e.action == KeyEvent.ACTION_DOWN) submit(et, d, n); true
        }
        v.findViewById<Button>(R.id.pwOk).setOnClickListener { submit(et, d, n) }
        v.findViewById<Button>(R.id.pwCancel).setOnClickListener { d.dismiss(); status.text = "이름을 선택하세요" }
        d.show()
    }

    private fun submit(et: EditText, d: AlertDialog, n: String) {
        val pw = et.text.toString().trim()
        // An empty entry after trimming does nothing and leaves the popup open.
        if (pw.isEmpty()) return
        // The popup closes before the reply arrives, so after a wrong password the name must be
        // picked again.
        d.dismiss(); status.text = "확인 중"
        Repo.계정서버(mapOf("op" to "login", "name" to n, "pw" to pw)) { r ->
            if (r == null) {
                // 서버 응답 없음 → 비밀번호는 서버만 확인한다(저장된 비밀번호를 받아 오지 않는다)
                안됨("서버에 연결되지 않습니다 · 잠시 뒤 다시 눌러 주세요")
            } else runOnUiThread {
                // A reply without "role" is treated as "general".
                val role = r.optString("role", "general")   // 서버가 함께 내려주는 권한
                // created and init both arrive with ok true, so they must be tested before the
                // plain ok case; otherwise the account would enter without setting a password.
                when {
                    r.optBoolean("ok") && r.optBoolean("created") -> {   // 처음 오는 이름 → 0000으로 생성됨
                        status.text = "처음 들어오는 이름입니다 · 비밀번호를 정해 주세요"
                        // The server made this account with 0000, so that, not the typed text, is
                        // the current password sent to setpw.
                        askNewPw(n, "0000", role)
                    }
                    r.optBoolean("ok") && r.optBoolean("init") -> askNewPw(n, pw, role)
                    r.optBoolean("ok") -> enter(n, role)
                    r.optString("err") == "wait" -> 안됨("여러 번 틀렸습니다 · 1분 뒤에 다시 해 주세요")
                    r.optString("err") == "nouser" || r.optString("err") == "name" ->
                        안됨("등록되지 않은 이름입니다 · 관리자에게 말해 주세요")
                    else -> 안됨("비밀번호가 틀렸습니다")
                }
            }
        }
    }

    /**
     * Shared failure path: message in status plus an error sound.
     */
    private fun 안됨(m: String) { status.text = m; Beeper.play("error") }

    // 옛 확인 — 저장된 계정 비밀번호를 받아 와 비교 (초기(0000)로는 로그인 불가). 비밀번호가 기기로 오고
    // 서버의 잠금을 건너뛰므로 submit 은 이것을 부르지 않는다.
    fun 옛확인(n: String, pw: String) {
        Repo.loadAccount(n) { acc ->
            runOnUiThread {
                // Enters only when the stored password is non-empty, matches, and is not 0000; a
                // match on 0000 falls through to the last branch and shows the connection message.
                if (acc != null && acc.pw.isNotEmpty() && acc.pw == pw && pw != "0000") enter(n, acc.role)
                else if (acc != null && acc.pw.isNotEmpty() && acc.pw != pw) {
                    status.text = "비밀번호가 틀렸습니다"; Beeper.play("error")
                } else {
                    status.text = "서버에 연결되지 않습니다 · 잠시 뒤 다시 눌러 주세요"; Beeper.play("error")
                }
            }
        }
    }

    // 새 비밀번호 정하기 팝업 — 지금비번과 함께 새 비밀번호를 서버에 보낸다
    fun askNewPw(name: String, 지금비번: String, role: String) {
        val v = layoutInflater.inflate(R.layout.dialog_newpw, null)
        val p1 = v.findViewById<EditText>(R.id.npPw1)
        val p2 = v.findViewById<EditText>(R.id.npPw2)
        val err = v.findViewById<TextView>(R.id.npErr)
        v.findViewById<TextView>(R.id.npTitle).text = "$name · 비밀번호 정하기"
        val d = AlertDialog.Builder(this).setView(v).setCancelable(false).create()
        d.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
        // Captured by the eye listener and flipped on each tap; both fields always get the same
        // input type.
        var show = false
        v.findViewById<TextView>(R.id.npEye).setOnClickListener {
            show = !show
            val t = if (show) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            p1.inputType = t; p2.inputType = t
            // Puts the cursor back at the end of each field after the input type changes.
            p1.setSelection(p1.text.length); p2.setSelection(p2.text.length)
        }
        fun showErr(m: String) { err.text = m; err.visibility = View.VISIBLE; Beeper.play("error") }
        fun submit() {
            val a = p1.text.toString().trim()
            val b = p2.text.toString().trim()
            // Rules run in order: "000" fails on length, "0000" passes length and fails the
            // initial-password rule, and only then are the two fields compared.
            when {
                a.length < 4 -> showErr("4자 이상으로 정해 주세요")
                a == "0000" -> showErr("초기 비밀번호(0000)는 쓸 수 없습니다")
                a != b -> showErr("두 칸의 비밀번호가 다릅니다")
                else -> {
                    err.visibility = View.GONE
                    // The current password goes along as pw so the server can check it before
                    // saving newpw.
                    Repo.계정서버(mapOf("op" to "setpw", "name" to name, "pw" to 지금비번, "newpw" to a)) { r ->
                        runOnUiThread {
                            // The popup cannot be cancelled by touching outside it, and it closes
                            // only on success or the cancel button, so every error keeps it open
                            // for another try.
                            if (r != null && r.optBoolean("ok")) {
                                d.dismiss()
                                Toast.makeText(this, "비밀번호를 바꿨습니다", Toast.LENGTH_SHORT).show()
                                enter(name, role)
                            } else if (r == null) showErr("서버에 연결되지 않습니다 · 잠시 뒤 다시 눌러 주세요")
                            else showErr("비밀번호 저장에 실패했습니다")
                        }
                    }
                }
            }
        }
        p2.setOnEditorActionListener { _, _, e ->
            if (e == null || e.action == KeyEvent.ACTION_DOWN) submit(); true
        }
        v.findViewById<Button>(R.id.npOk).setOnClickListener { submit() }
        v.findViewById<Button>(R.id.npCancel).setOnClickListener { d.dismiss(); status.text = "이름을 선택하세요" }
        d.show()
        // Applied after show so it takes effect; on a 1080 px wide screen the popup is 972 px
        // wide.
        d.window?.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        p1.requestFocus()
    }

    fun enter(name: String, role: String? = null) {
        val keeping = findViewById<CheckBox>(R.id.keepLogin).isChecked
        // Empty when not kept; on a PDA, FloorRepo.todayKey() so the keep holds for that day;
        // otherwise "ALWAYS".
        val keepVal = if (!keeping) "" else if (Repo.isPda()) FloorRepo.todayKey() else "ALWAYS"
        getSharedPreferences("b2b", Context.MODE_PRIVATE).edit()
            .putString("worker", name).putBoolean("keepPref", keeping).putString("keepDate", keepVal).apply()
        Repo.setWorker(name)
        Push.subscribe(name)
        Repo.setRole(role ?: "general")
        // Only a known role is stored; the open-account path passes null, so keepRole and
        // keepRoleName keep their earlier values.
        if (role != null) getSharedPreferences("b2b", Context.MODE_PRIVATE).edit()
            .putString("keepRole", role).putString("keepRoleName", name).apply()
        startActivity(Intent(this, MenuActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from the menu does not return
        // to login.
        finish()
    }
}
