/*
 * Drives LoginActivity and SplashActivity against a local AccountServer whose url goes into the
 * system property b2b.account, and checks when the menu starts and what Repo and the b2b
 * preferences then hold. setUp resets the database, clears Repo's worker and role, writes the
 * pdaWorkers names that fill the name list, and points b2b.account at the server. tearDown
 * restores the earlier property and closes the server. until alternates looper idling with sleeps,
 * because the login reply is handled away from the main looper before it posts back.
 */
package kr.normevia.b2b

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.google.firebase.database.FirebaseDatabase
import java.time.Duration
import kr.normevia.b2b.stubs.AccountServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Log-in through LoginActivity against the account server stand-in (with none, no one gets in). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = AccountServer()
    /**
     * Holds b2b.account as it was before the test, so tearDown can restore it and
     * silentServerLetsNoOneIn can log in without this test's server.
     */
    private val closedUrl = System.getProperty("b2b.account")

    @Before fun setUp() {
        FirebaseDatabase.getInstance().reset()
        // Worker and role are cleared so each assertion reflects only what the login under test
        // sets.
        Repo.setWorker(""); Repo.setRole("general")
        // These names fill the login name list that pick searches.
        Repo.db.getReference("pdaWorkers").setValue(mapOf("a" to mapOf("name" to "김철수"), "b" to mapOf("name" to "박민수")))
        System.setProperty("b2b.account", server.url)
    }
    @After fun tearDown() { System.setProperty("b2b.account", closedUrl); server.close() }

    private fun until(what: String, c: () -> Boolean) {
        // Runs up to 500 rounds of 20 ms looper idling plus a 20 ms sleep, about 20 seconds in
        // all. It fails with the given label if c never holds.
        repeat(500) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); if (c()) return; Thread.sleep(20) }
        fail("timed out: $what")
    }
    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }
    /** 이름을 누르고 비밀번호 창에 pw 를 넣어 확인. */
    private fun pick(a: LoginActivity, name: String, pw: String) {
        val list = a.findViewById<ListView>(R.id.nameList)
        // first throws if the name is not in the list, so a missing pdaWorkers entry fails here.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        // The item click opens the password dialog, which is the latest dialog at this point.
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.pwInput).setText(pw)
        d.findViewById<Button>(R.id.pwOk).performClick()
    }
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the last check.
     */
    private fun menuStarted(a: LoginActivity) = shadowOf(a).nextStartedActivity?.component?.className == MenuActivity::class.java.name

    @Test fun passwordLogsIntoMenu() {
        // The account exists only on the server, so both the wrong and the right password are
        // judged there.
        server.accounts["김철수"] = AccountServer.Account("1234", "admin")
        val a = login()
        pick(a, "김철수", "9999")
        until("wrong") { a.status.text == "비밀번호가 틀렸습니다" }
        pick(a, "김철수", "1234")
        until("menu") { menuStarted(a) }
        // Worker and role come from the server's account, and the worker name is also kept in the
        // b2b preferences.
        assertEquals("김철수" to "admin", Repo.worker to Repo.role)
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("b2b", Context.MODE_PRIVATE)
        assertEquals("김철수", sp.getString("worker", ""))
    }

    @Test fun firstLoginOfNewNameSetsNewPassword() {
        val a = login()
        // This name has no account on the server, so picking it leads to the new-password dialog,
        // where the same password is typed twice.
        pick(a, "박민수", "1111")
        until("new password dialog") { a.status.text.startsWith("처음 들어오는 이름입니다") }
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.npPw1).setText("5678")
        d.findViewById<EditText>(R.id.npPw2).setText("5678")
        d.findViewById<Button>(R.id.npOk).performClick()
        until("menu") { menuStarted(a) }
        // The server now stores the chosen password for that name.
        assertEquals("5678", server.accounts["박민수"]!!.pw)
        assertEquals("박민수", Repo.worker)
    }

    /** The stored password is not fetched and compared on the device: a silent server lets no one in. */
    @Test fun silentServerLetsNoOneIn() {
        // b2b.account goes back to its value before the test, and the database holds the right
        // password, yet the login must still fail.
        System.setProperty("b2b.account", closedUrl)
        Repo.db.getReference("accounts/김철수").setValue(mapOf("pw" to "1234", "role" to "manager"))
        val a = login()
        pick(a, "김철수", "1234")
        until("no way in") { a.status.text.startsWith("서버에 연결되지 않습니다") }
        assertEquals(false, menuStarted(a))
        assertEquals("", Repo.worker)
    }

    @Test fun keptLoginSkipsLoginAndTakesRoleFromDatabase() {
        // A kept login with keepDate ALWAYS and role admin, while the database says manager.
        // SplashActivity must go straight to the menu with the database role and write that role
        // back to keepRole.
        RuntimeEnvironment.getApplication().getSharedPreferences("b2b", Context.MODE_PRIVATE).edit().putString("worker", "김철수")
            .putString("keepDate", "ALWAYS").putString("keepRole", "admin").putString("keepRoleName", "김철수").commit()
        Repo.db.getReference("accounts/김철수/role").setValue("manager")
        val s = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        until("menu") { shadowOf(s).nextStartedActivity?.component?.className == MenuActivity::class.java.name }
        assertEquals("김철수" to "manager", Repo.worker to Repo.role)
        assertEquals("manager", RuntimeEnvironment.getApplication().getSharedPreferences("b2b", Context.MODE_PRIVATE).getString("keepRole", ""))
    }
}
