/*
 * Checks MenuActivity's buttons and logout, and its alert form that posts to the push server named
 * by b2b.push. It also checks the update offer LoginActivity makes from the database, and how
 * PushService turns incoming messages into notifications. setUp resets the database and sets a
 * worker, whose name the menu shows followed by 님. next returns and removes the latest started
 * intent, so each button check sees only that button's activity.
 */
package kr.normevia.b2b

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kr.normevia.b2b.stubs.PushServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        Repo.db.reset()
        Repo.setWorker("김철수")
    }

    private fun menu() = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
    private fun next(a: MenuActivity) = shadowOf(a).nextStartedActivity

    @Test fun buttonsOpenTheirScreensAndLogoutClearsTheKeptLogin() {
        val m = menu()
        assertEquals("김철수 님", m.findViewById<TextView>(R.id.menuWorker).text.toString())
        m.findViewById<View>(R.id.btnPersonnel).performClick()
        assertEquals(PersonnelActivity::class.java.name, next(m).component!!.className)
        // The JOONGBU button sets Repo.mode before opening MainActivity.
        m.findViewById<View>(R.id.btnJoongbu).performClick()
        assertEquals("JOONGBU", Repo.mode)
        assertEquals(MainActivity::class.java.name, next(m).component!!.className)
        // The floor button reads 배송처 and opens its list in dests mode.
        m.findViewById<TextView>(R.id.btnFloor).apply { assertEquals("배송처", text.toString()) }.performClick()
        assertEquals("dests", next(m).getStringExtra("mode"))
        m.findViewById<View>(R.id.btnUnmap).performClick()
        assertEquals("unmap", next(m).getStringExtra("mode"))
        // The damage button is found by its tag rather than by an id.
        m.window.decorView.findViewWithTag<View>("damage").performClick()
        assertEquals(DamageActivity::class.java.name, next(m).component!!.className)

        val prefs = app.getSharedPreferences("b2b", Context.MODE_PRIVATE)
        // A kept login and a push topic for the worker are set up so the logout can be shown to
        // undo both.
        prefs.edit().putString("worker", "김철수").putString("keepDate", "ALWAYS").apply()
        Push.subscribe("김철수")
        // Logout drops keepDate, leaves the worker's topic, starts LoginActivity and finishes the
        // menu.
        m.findViewById<View>(R.id.menuLogout).performClick()
        assertFalse(prefs.contains("keepDate"))
        assertFalse(Push.topicOf("김철수") in FirebaseMessaging.getInstance().topics)
        assertEquals(LoginActivity::class.java.name, next(m).component!!.className)
        assertTrue(m.isFinishing)
    }

    /**
     * use closes PushServer when the test ends, and the finally block resets b2b.push even if an
     * assertion fails.
     */
    @Test fun alertIsPostedToThePushServer() = PushServer().use { server ->
        System.setProperty("b2b.push", server.url)
        try {
            val m = menu()
            m.findViewById<View>(R.id.btnAlert).performClick()
            val dlg = ShadowDialog.getLatestDialog() as AlertDialog
            val fields = views(dlg.window!!.decorView).filterIsInstance<EditText>()
            // The first field is the title and the second is the body.
            fields[0].setText("휴무 안내"); fields[1].setText("내일 쉽니다")
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            val until = System.currentTimeMillis() + 15000
            // The post arrives on the server's own thread, so this waits up to 15 seconds for it.
            while (server.received.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
            val body = server.received.single()
            // The JSON body is checked for the target all and for the typed title and body.
            assertTrue(body, body.contains("\"to\":\"all\"") && body.contains("\"title\":\"휴무 안내\"") && body.contains("\"body\":\"내일 쉽니다\""))
        } finally { System.setProperty("b2b.push", "http://127.0.0.1:1/push") }
    }

    @Test fun newerVersionInTheDatabaseIsOfferedAtLogin() {
        // An update record with version code 2 under Updater.NODE makes the login screen offer it
        // in a dialog with a download button.
        Repo.db.getReference(Updater.NODE).setValue(mapOf("code" to 2, "name" to "1.1", "url" to "http://127.0.0.1:1/b2b.apk", "note" to "고침"))
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        idle()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("업데이트가 있습니다", dlg.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("받기", dlg.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }

    @Test fun receivedPushShowsANotificationButAnUpdateSignalDoesNot() {
        // Granting POST_NOTIFICATIONS keeps a missing permission from being the reason nothing is
        // shown.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val service = Robolectric.setupService(PushService::class.java)
        // A message of kind update shows no notification. An ordinary message with title and body
        // shows exactly one, titled from its data.
        service.onMessageReceived(RemoteMessage(mapOf("kind" to "update")))
        assertEquals(0, nm.allNotifications.size)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "휴무 결과", "body" to "승인됨")))
        assertEquals("휴무 결과", shadowOf(nm.allNotifications.single()).contentTitle.toString())
    }
}
