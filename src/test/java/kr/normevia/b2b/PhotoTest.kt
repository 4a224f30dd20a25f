/*
 * Takes one photo from capture to deletion. PhotoActivity launches CameraActivity, which launches
 * the system capture. Results are handed back by hand with receiveResult, after the test writes a
 * JPEG at the path the capture intent names. Staging and upload finish off the main thread, so
 * until() polls for them. The uploaded URL is fetched over HTTP, and after deletion the same fetch
 * must fail.
 */
package kr.normevia.b2b

import android.app.Activity
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.io.FileNotFoundException
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private val day = "2026_12_12"

    /** Camera burst (CameraActivity) → staged → uploaded and listed → opened in the viewer and deleted (two presses). */
    @Test fun photoIsUploadedListedAndDeleted() {
        FirebaseDatabase.getInstance().reset()
        Repo.setWorker("테스트"); FloorRepo.dateKey = day
        // FileProvider keeps the first test's folders; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val a = Robolectric.buildActivity(PhotoActivity::class.java).setup().get()
        idle()
        a.findViewById<View>(R.id.pCam).performClick()
        val start = shadowOf(a).nextStartedActivityForResult
        val cam = Robolectric.buildActivity(CameraActivity::class.java, start.intent).setup().get()
        // CameraActivity asks for the system capture at once, so its first started activity is the
        // capture intent.
        val sys = shadowOf(cam).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sys.intent.action)
        // The output Uri's last segment names the file under the external "cam" folder, and the
        // picture must exist there before the result is delivered.
        jpeg(File(File(cam.getExternalFilesDir(null), "cam"), sys.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        shadowOf(cam).receiveResult(sys.intent, Activity.RESULT_OK, null)
        // After one picture the camera asks again; cancelling that request ends the burst and
        // finishes the screen with one path.
        shadowOf(cam).receiveResult(shadowOf(cam).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(cam.isFinishing)
        val paths = shadowOf(cam).resultIntent.getStringArrayListExtra("paths")!!
        assertEquals(1, paths.size)

        shadowOf(a).receiveResult(start.intent, shadowOf(cam).resultCode, shadowOf(cam).resultIntent)
        // Staging does not complete within one looper pass, hence the polling.
        until { a.stage.size == 1 }
        assertEquals("올릴 사진 1장", a.findViewById<TextView>(R.id.pStageCnt).text.toString())
        a.findViewById<View>(R.id.pUpload).performClick()
        until { a.photos.size == 1 }
        val url = a.photos[0].url
        assertEquals(listOf(0, "1장", "테스트"), listOf(a.stage.size, a.findViewById<TextView>(R.id.pCount).text.toString(), a.photos[0].by))
        // readBytes throws if the uploaded file cannot be fetched.
        URL(url).readBytes()

        val grid = a.findViewById<RecyclerView>(R.id.pGrid)
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        val viewer = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("1 / 1", viewer.findViewById<TextView>(R.id.vCnt).text.toString())
        viewer.findViewById<View>(R.id.vDel).performClick(); idle()
        // The first press on delete leaves the photo in place; only the second press removes it.
        assertEquals(1, a.photos.size)
        viewer.findViewById<View>(R.id.vDel).performClick(); idle()
        assertEquals(0, a.photos.size)
        // The idle inside also lets the get() task complete before result is read.
        assertNull(Repo.db.getReference("photoBoard/$day").get().also { idle() }.result.value)
        // HttpURLConnection reports the removed file as FileNotFoundException.
        assertTrue(runCatching { URL(url).readBytes() }.exceptionOrNull() is FileNotFoundException)
    }
}
