/*
 * Runs MainActivity over inventory rows written under one date key, and checks how scans, dialogs,
 * camera pictures and buttons change the stored inspection count and what the screen shows. start
 * writes the rows, loads them into Repo with refreshRows and only then builds the activity, so the
 * screen always opens on loaded rows. insp reads a row's inspection straight from the database,
 * and played asks BeepShadow whether a Beeper tone was started. setUp resets the database and Repo
 * fields, releases Beeper and empties FileProvider's cache.
 */
package kr.normevia.b2b

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioTrack
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MainActivityTest.BeepShadow::class])
class MainActivityTest {
    /** Records play(): the framework's static-mode track cannot start without its native audio. */
    @Implements(AudioTrack::class)
    class BeepShadow : ShadowAudioTrack() {
        /**
         * Set by the shadowed play, so a test can tell which tone was started without real audio.
         */
        var played = false
        @Implementation override fun play() { played = true }
    }

    private val d = "2026_12_12"

    @Before fun setUp() {
        Repo.db.reset(); Repo.rows.clear(); Repo.boxMap.clear()
        // Repo.mode is emptied so each test starts outside the JOONGBU mode that one test sets.
        Repo.dateKey = d; Repo.mode = ""; Repo.onChanged = null; Repo.setWorker("테스트")
        Beeper.release()
        // FileProvider keeps the first test's folders; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * One inventory row as stored in the database; batch defaults to 0271 and inspection to 0.
     */
    private fun row(name: String, bc: String, ship: Int, map: Int, insp: Int = 0, batch: String = "0271") =
        mapOf("name" to name, "batch" to batch, "shipping" to ship, "mapping" to map, "inspection" to insp, "barcode" to bc)
    private fun start(vararg rows: Map<String, Any>): MainActivity {
        // Rows are stored as r0, r1 and so on in argument order, which insp and the expected
        // orders rely on.
        Repo.db.getReference("inventoryByDate/$d").setValue(rows.mapIndexed { i, r -> "r$i" to r }.toMap())
        Repo.refreshRows {}
        idle()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }
    /**
     * Reads a row's inspection from the database itself, not from the screen.
     */
    private fun insp(k: String) = Repo.num(Repo.db.getReference("inventoryByDate/$d/$k/inspection").get().result.value)
    private fun played(t: String): Boolean {
        // Reads Beeper's private tracks map, keyed by tone name, and asks that track's shadow
        // whether play was called.
        val f = Beeper::class.java.getDeclaredField("tracks").apply { isAccessible = true }
        return Shadow.extract<BeepShadow>((f.get(null) as Map<*, *>)[t]).played
    }

    @Test fun pdaScanRaisesCountAndBeeps_sameCodeTypedRightAfterIsDropped() {
        val a = start(row("사과", "880", 5, 5))
        // A PDA scanner broadcast with this action and extra counts one scan of 880, taking
        // inspection from 0 to 1.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent("com.android.server.scannerservice.broadcast").putExtra("m3scannerdata", "880"))
        idle()
        assertEquals(1, insp("r0"))
        assertTrue(played("success"))
        assertTrue(a.banner.text.startsWith("사과\n매핑 5 · 검수 1"))
        val box = a.findViewById<EditText>(R.id.scanBox)
        // The same code typed into scanBox right after the broadcast is dropped, so inspection
        // stays at 1.
        box.setText("880"); box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(1, insp("r0"))
    }

    @Test fun unknownCodeShowsErrorBanner_cameraPathOnlyBeeps() {
        val a = start(row("사과", "880", 5, 5))
        val got = ArrayList<Pair<String, Boolean>>()
        // An unknown code on the camera path reports its message and false to the callback and
        // only beeps, leaving the banner hidden. The same case typed into scanBox shows the
        // banner.
        a.스캔처리("998", Scanner.길_카메라) { m, ok -> got.add(m to ok) }
        idle()
        assertEquals(View.GONE, a.banner.visibility)
        assertEquals(listOf("목록에 없는 상품입니다\n998" to false), got)
        assertTrue(played("error"))
        val box = a.findViewById<EditText>(R.id.scanBox)
        box.setText("999"); box.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(View.VISIBLE, a.banner.visibility)
        assertEquals("목록에 없는 상품입니다\n999", a.banner.text.toString())
    }

    @Test fun quantityDialogOfDetailRowSetsCount() {
        val a = start(row("사과", "880", 5, 5))
        // Clicking the row opens the detail dialog, and clicking the detail dialog's row opens the
        // quantity dialog on top.
        a.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        idle()
        val det = ShadowDialog.getLatestDialog()
        det.findViewById<RecyclerView>(R.id.dList).getChildAt(0).performClick()
        val q = ShadowDialog.getLatestDialog()
        q.findViewById<EditText>(R.id.qInput).setText("3")
        q.findViewById<Button>(R.id.qOk).performClick()
        idle()
        // The entered 3 replaces the count rather than adding to it, and the detail dialog, still
        // open, shows the new value.
        assertEquals(3, insp("r0"))
        assertEquals("검수 3", det.findViewById<TextView>(R.id.dInsp).text.toString())
    }

    @Test fun unmapPopupListsLargestDifferenceFirst_tiesByShipping() {
        // Differences (shipping minus mapping) are 가 7, 나 3, 다 3 and 라 0. 라 is left out, and the
        // tie at 3 puts 다 (shipping 8) before 나 (shipping 5).
        val a = start(row("가", "1", 9, 2), row("나", "2", 5, 2), row("다", "3", 8, 5), row("라", "4", 4, 4, 4))
        a.findViewById<TextView>(R.id.unmapBar).performClick()
        idle()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Product cards are the texts that hold a shipping line, and their first line is the name.
        fun names() = texts(root).filter { it.contains("\n배송") }.map { it.substringBefore("\n") }
        assertEquals(listOf("가", "다", "나"), names())
        // Summary: 3 rows, shipping 9+5+8=22, mapping 2+2+5=9 and difference 7+3+3=13.
        assertTrue(texts(root).contains("3줄 · 배송 22 · 매핑 9 · 차이수량 13"))
        // The 미검수 tab sorts by mapping minus inspection: 다 at 5, then 가 and 나 at 2, with 가's
        // larger shipping first.
        views(root).filterIsInstance<Button>().first { it.text.startsWith("미검수") }.performClick()
        assertEquals(listOf("다", "가", "나"), names())
    }

    /** Opens the camera screen that [a] started, and answers its camera intent with a picture of [code]. */
    private fun photo(a: Activity, code: String): BarcodeCamActivity {
        // The camera screen is built from the intent MainActivity just started, and it in turn
        // asks for a picture saved at EXTRA_OUTPUT.
        val cam = Robolectric.buildActivity(BarcodeCamActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val req = shadowOf(cam).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.action)
        val out = req.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A 400 by 160 CODE_128 image of the code is drawn pixel by pixel: index it maps to column
        // it % width and row it / width.
        val m = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 160)
        val px = IntArray(m.width * m.height) { if (m[it % m.width, it / m.width]) Color.BLACK else Color.WHITE }
        // The picture is written to the cam folder of the external files dir, under the output
        // Uri's last segment, where the screen reads it after RESULT_OK.
        File(cam.getExternalFilesDir(null), "cam/" + out.lastPathSegment).outputStream()
            .use { Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cam).receiveResult(req, Activity.RESULT_OK, null)
        idle()
        return cam
    }

    @Test fun barcodePictureFillsSearchWithProductName_floorBreakingListToo() {
        // With dateKey empty, the breaking order is written under todayKey, the key the expected
        // name lookup reads.
        FloorRepo.dateKey = ""
        Repo.db.getReference("breakingByDate/${FloorRepo.todayKey()}/b1").setValue(mapOf("prodName" to "귤", "barcode" to "5500"))
        val a = start(row("사과", "8801234", 5, 5))
        val search = a.findViewById<EditText>(R.id.search)
        // The first code matches an inventory row and the second matches only the breaking order.
        // Both must fill search with the product name and close the camera screen.
        for ((code, name) in listOf("8801234" to "사과", "5500" to "귤")) {
            (search.parent as ViewGroup).getChildAt(1).performClick()
            val cam = photo(a, code)
            assertEquals(name, search.text.toString())
            assertTrue(cam.isFinishing)
        }
    }

    @Test fun cameraScanCountsThenQuantityButtonFillsToMapping() {
        val a = start(row("배", "7701", 6, 6))
        val box = a.findViewById<EditText>(R.id.scanBox)
        (box.parent as ViewGroup).getChildAt(1).performClick()
        // The camera scan counts once, and the camera screen shows the name, mapping 6, inspection
        // 1 and what is left, 6-1=5.
        val cam = photo(a, "7701")
        assertEquals(1, insp("r0"))
        assertTrue(texts(cam.window.decorView).contains("배\n매핑 6 · 검수 1\n남음 5"))
        // 매핑만큼 sets inspection to the mapping, 6, and plays the done tone.
        views(cam.window.decorView).filterIsInstance<Button>().first { it.text.toString() == "매핑만큼" }.performClick()
        idle()
        assertEquals(6, insp("r0"))
        assertTrue(played("done"))
    }

    @Test fun batchPickerListsAllThenBatches_pickFiltersList() {
        // Batches 0271 and 0272 show without the leading zero. The picker lists 전체 first, and
        // picking the third row leaves one product in the list.
        val a = start(row("가", "1", 3, 3, batch = "0271"), row("나", "2", 4, 4, batch = "0272"))
        a.findViewById<Button>(R.id.batchBtn).performClick()
        idle()
        val bl = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.bList)
        val rows = (0 until bl.childCount).map { bl.getChildAt(it) }
        assertEquals(listOf("전체", "271차", "272차"), rows.map { texts(it)[0].substringBefore(" ") })
        rows[2].performClick()
        idle()
        assertEquals("272차 ▾", a.findViewById<Button>(R.id.batchBtn).text.toString())
        assertEquals(1, a.findViewById<RecyclerView>(R.id.list).childCount)
        // 중부 모드에는 「전체」가 없어 첫 회차로 연다
        Repo.mode = "JOONGBU"
        assertEquals("271차 ▾", Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<Button>(R.id.batchBtn).text.toString())
    }

    @Test fun itemDoneToggleThenBatchReset() {
        val a = start(row("사과", "880", 5, 4, 1))
        // rowDone raises inspection from 1 to the mapping, 4.
        a.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<TextView>(R.id.rowDone).performClick()
        idle()
        assertEquals(4, insp("r0"))
        // Reset asks first; confirming sets inspection back to 0.
        a.findViewById<Button>(R.id.resetBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, insp("r0"))
    }
}
