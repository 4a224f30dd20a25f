/*
 * Runs the launcher path: SplashActivity waits for the worker list, then starts LoginActivity,
 * whose list shows the names from pdaWorkers. A crash message left under lastCrash in the "b2b"
 * preferences makes the splash show a dialog and hold until it is closed. The clock is moved
 * forward by hand with ShadowLooper, because delayed tasks run only when it advances.
 */
package kr.normevia.b2b

import android.content.Context
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The app from its launcher: the splash waits for the worker list, then the log-in screen lists it. Prints both screens. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun splashThenLoginList() {
        FirebaseDatabase.getInstance().reset()
        Repo.db.getReference("pdaWorkers").setValue(mapOf("a" to mapOf("name" to "김철수"), "b" to mapOf("name" to "이영희")))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs only the tasks already due, leaving the splash on screen to be printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("[splash] " + splash.findViewById<TextView>(R.id.splashText).text)
        // Moves the clock one second so the splash's delayed work can run before the next screen
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is built from the very intent the splash started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = login.findViewById<ListView>(R.id.nameList)
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        println("[login] " + login.status.text + " · " + names.joinToString(", "))
        // containsAll, so other entries in the list do not fail the test.
        assertEquals(true, names.containsAll(listOf("김철수", "이영희")))
    }

    /** A crash saved last run is shown once; the splash moves on only after it is closed. */
    @Test fun crashNoteStaysUntilClosed() {
        FirebaseDatabase.getInstance().reset()
        RuntimeEnvironment.getApplication().getSharedPreferences("b2b", Context.MODE_PRIVATE).edit()
            .putString("lastCrash", "java.lang.IllegalStateException: 끝").commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Six seconds is well past the one second the first test needs, yet the splash must still
        // be waiting.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(true, d.isShowing)
        assertEquals(false, splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only after the dialog is closed does the splash start the login screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
