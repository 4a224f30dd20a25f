package kr.normevia.b2b

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app from its launcher: the splash waits for the worker list, then the log-in screen lists it. Prints both screens. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun splashThenLoginList() {
        FirebaseDatabase.getInstance().reset()
        Repo.db.getReference("pdaWorkers").setValue(mapOf("a" to mapOf("name" to "김철수"), "b" to mapOf("name" to "이영희")))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("[splash] " + splash.findViewById<TextView>(R.id.splashText).text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = login.findViewById<ListView>(R.id.nameList)
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        println("[login] " + login.status.text + " · " + names.joinToString(", "))
        assertEquals(true, names.containsAll(listOf("김철수", "이영희")))
    }
}
