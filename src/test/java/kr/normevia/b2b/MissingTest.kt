/*
 * Drives the missing-goods screen under Robolectric against Repo's database. setUp seeds three
 * inventory rows. start() opens a fresh screen, then overwrites Repo.속보 once the looper has idled.
 * Each test acts on cards, dialogs and report buttons, then reads the stored entries back.
 * report() presses the button named by its label and returns the message of the dialog it opens.
 */
package kr.normevia.b2b

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MissingTest {
    private val db get() = Repo.db
    /**
     * Unlike the shared idle(), this one also moves the main looper's clock forward one second, so
     * tasks posted with short delays run too; calls inside this class use it.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    /**
     * Fails with a cast error unless the newest dialog is an AlertDialog, so call it only right
     * after an action that opens one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    // 앱이 시작하며 받은 속보(비어 있음) 뒤에 DC 경로를 넣는다
    private fun start(): MissingActivity = Robolectric.buildActivity(MissingActivity::class.java).setup().get()
        .also { idle(); Repo.속보 = listOf(Miipgo.brkOf("사과", "880", "", "DC", 5)) }
    private fun report(a: MissingActivity, w: String): String {
        // first throws if no button reads exactly "<w> 보고문", for example "DC 보고문".
        views(a.window.decorView).filterIsInstance<Button>().first { it.text == "$w 보고문" }.performClick(); idle()
        return dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Before fun setUp() {
        db.reset(); idle(); FloorRepo.rows.clear(); Repo.rows.clear(); Repo.invReady = true
        FloorRepo.dateKey = "2024_3_5"; Repo.setWorker("테스트")
        // Shipping minus mapping is 2 on r1 and 2 on r2, which matches the single apple card "빠짐
        // 4" expected below; pear's r3 has nothing left over and gets no card.
        Repo.rows["r1"] = Row("r1", "사과", "0271", shipping = 4, mapping = 2, barcode = "880")
        Repo.rows["r2"] = Row("r2", "사과", "3", shipping = 3, mapping = 1, barcode = "880")
        Repo.rows["r3"] = Row("r3", "배", "3", shipping = 2, mapping = 2, barcode = "881")
    }

    @Test fun entryIsSavedAndReportListsIt() {
        val a = start()
        val cards = views(a.window.decorView).filterIsInstance<TextView>().filter { "빠짐" in it.text }
        assertEquals(listOf("사과\n880 · 빠짐 4"), cards.map { it.text.toString() })
        cards[0].performClick()
        val d = dialog()
        // Typing 5 is split 4 onto r1 and 1 onto r2, as the stored batches show. The preview lists
        // batch 3 before 271 and shows 0271 without its leading zero.
        views(d.window!!.decorView).filterIsInstance<EditText>()[0].setText("5")
        val text = "사과\n880\n3번배차 1박스\n271번배차 4박스"
        assertEquals("DC 평택 미입고\n\n$text\n\n확인 후 정정부탁드립니다", views(d.window!!.decorView).filterIsInstance<TextView>().first { "배차 " in it.text && "미입고" in it.text }.text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val e = db.getReference("missingShare/2024_3_5").get().result.children.single()
        assertEquals(listOf(5, 4, 1), listOf(e.child("boxes"), e.child("batches/r1/boxes"), e.child("batches/r2/boxes")).map { Repo.num(it.value) })
        assertEquals(2, db.getReference("missingLog/2024_3_5").get().result.childrenCount.toInt())
        assertEquals(true, a.isFinishing)
        // Each start() builds a new screen, so the DC report can list the entry only by reading it
        // back from the database.
        assertEquals("DC 평택 미입고\n\n$text\n\n확인 후 정정부탁드립니다", report(start(), "DC"))
        // The TC report has no entries, which leaves only the blank line and the closing sentence.
        assertEquals("\n확인 후 정정부탁드립니다", report(start(), "TC"))
    }

    @Test fun dcReportSplitsYeojuShareOfAllocation() {
        db.getReference().updateChildren(mapOf(
            "memberByDate/2024_3_5" to mapOf("m1" to mapOf("name" to "가게 Y", "batch" to "271"), "m2" to mapOf("name" to "가게 P", "batch" to "271")),
            "breakingByDate/2024_3_5" to mapOf("b1" to mapOf("dest" to "가게 Y", "prodName" to "사과", "barcode" to "880", "center" to "여주센터")),
            "destAlloc/2024_3_5/0271|880" to mapOf("가게 Y" to mapOf("dest" to "가게 Y", "shp" to 2, "map" to 1),
                "가게 P" to mapOf("dest" to "가게 P", "shp" to 4, "map" to 1)),
            "missingShare/2024_3_5/e1" to mapOf("name" to "사과", "barcode" to "880", "boxes" to 4,
                "batches" to mapOf("r1" to mapOf("batch" to "0271", "boxes" to 4, "ship0" to 6)))))
        // Shipped minus mapped is 1 for 가게 Y and 3 for 가게 P. The breaking record ties 가게 Y to
        // 여주센터, so the 4 missing boxes split as 1 for 여주 and 3 for 평택.
        assertEquals("DC 여주 미입고\n\n사과\n880\n271번배차 1박스\n\nDC 평택 미입고\n\n사과\n880\n271번배차 3박스\n\n확인 후 정정부탁드립니다",
            report(start(), "DC"))
    }
}
