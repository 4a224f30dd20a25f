/*
 * Holds PvT, helpers shared by several screen tests, and PersonnelTest, which opens the personnel
 * screen for one day key passed as the "date" extra. Each test seeds the database through PvT.set
 * and finds views by their exact text to tap them. It then checks both the header text and what
 * was stored under personnelByDate and masterPeople. setUp resets the database, so every test
 * starts empty.
 */
package kr.normevia.b2b

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** 인원·물량·진행·작업 화면 시험이 함께 쓰는 것: 뷰 찾기, 누르기, 대화상자, 자료. */
internal object PvT {
    /**
     * Leaves out EditText fields, unlike the top-level texts(), so typed values do not mix with
     * labels.
     */
    fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it !is EditText }.map { it.text.toString() }
    /**
     * Matches the whole text exactly and takes the first hit in depth-first order, parents before
     * children. It throws if nothing matches.
     */
    fun tap(v: View, t: String) { views(v).first { it is TextView && it.text.toString() == t }.performClick(); idle() }
    fun edits(v: View) = views(v).filterIsInstance<EditText>()
    fun dlg() = ShadowDialog.getLatestDialog() as AlertDialog
    fun ok() { dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }
    fun set(path: String, v: Any?) = Repo.db.getReference(path).setValue(v)
    /**
     * Reads result at once, so the get() task must already be complete when it returns.
     */
    fun v(path: String) = Repo.db.getReference(path).get().result.value
    /**
     * Keys rows from "1": rows("가", "나") gives {"1": {name=가}, "2": {name=나}}, and rows added on
     * screen continue that numbering.
     */
    fun rows(vararg n: String) = n.withIndex().associate { "${it.index + 1}" to mapOf("name" to it.value) }
}

@RunWith(RobolectricTestRunner::class)
class PersonnelTest {
    private val day = "2024_3_12"
    private fun open(): PersonnelActivity =
        Robolectric.buildActivity(PersonnelActivity::class.java, Intent().putExtra("date", day)).setup().get().also { idle() }
    /**
     * Casts the stored row to a map, so it throws if row i was never written.
     */
    private fun name(i: Int) = (PvT.v("personnelByDate/$day/rows/$i") as Map<*, *>)["name"]

    @Before fun setUp() { FirebaseDatabase.getInstance().reset() }

    @Test fun dayCountsByNameAndPickTakesMasterPhone() {
        PvT.set("personnelByDate/$day", mapOf("count" to 3, "rows" to PvT.rows("김철수", " 김철수 ", "이영희")))
        PvT.set("masterPeople/p1", mapOf("name" to "박민수", "phone" to "01012345678"))
        val a = open()
        // Two people over three rows, because " 김철수 " counts as the same name once spaces are
        // trimmed.
        assertEquals("출근 2명 · 3줄", a.head.text.toString())
        PvT.tap(a.window.decorView, "+ 추가")
        val root = PvT.dlg().window!!.decorView
        views(root).filterIsInstance<AutoCompleteTextView>().single().setText("박민")
        // The suggestion shows the raw number, while the saved row 4 carries it with dashes.
        PvT.tap(root, "박민수 · 01012345678")
        assertEquals(mapOf("name" to "박민수", "phone" to "010-1234-5678"), PvT.v("personnelByDate/$day/rows/4"))
        assertEquals("출근 3명 · 4줄", a.head.text.toString())
    }

    @Test fun recentByLastDayThenDaysThenNameAndPastedNamesFillNextNumbers() {
        PvT.set("personnelByDate/2024_3_4/rows", PvT.rows("바", "마", "나", "가"))
        PvT.set("personnelByDate/2024_3_2/rows", PvT.rows("나", "다"))
        PvT.set("personnelByDate/2024_2_28/rows", PvT.rows("라"))
        PvT.set("personnelByDate/2024_3_10/rows", PvT.rows("사"))   // 3/10이 3/4보다 최근(글자로는 앞서지 않는다)
        PvT.set("personnelByDate/$day", mapOf("count" to 1, "rows" to PvT.rows("가")))
        val a = open()
        PvT.tap(a.window.decorView, "최근")
        val root = PvT.dlg().window!!.decorView
        // 가 is already on the open day and does not appear. 사 comes from the latest day. 나, 마 and
        // 바 last appear on the same day: 나 comes first for appearing on two days, and 마 comes
        // before 바 by name. 다 and 라 follow from older days.
        assertEquals(listOf("사", "나", "마", "바", "다", "라"), PvT.texts(root).filter { it.length == 1 })
        PvT.tap(root, "다"); PvT.tap(root, "나")
        assertEquals("2명 넣기", PvT.dlg().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        PvT.ok()
        // Picked names are added in list order, 나 then 다, not in tap order, and they follow the
        // existing row 1.
        assertEquals(listOf("나", "다"), listOf(name(2), name(3)))
        PvT.tap(a.window.decorView, "붙여넣기")
        PvT.edits(PvT.dlg().window!!.decorView).single().setText("이영희 010-1111-2222\n김철수, 이영희")
        // The second ok answers a further dialog that the paste opens. The phone number after a
        // name does not become part of the name, and the repeated 이영희 adds no sixth row.
        PvT.ok(); PvT.ok()
        assertEquals(listOf("이영희", "김철수", 5), listOf(name(4), name(5), Repo.num(PvT.v("personnelByDate/$day/count"))))
    }

    @Test fun masterAddsThenEditsPerson() {
        val a = open()
        PvT.tap(a.window.decorView, "명단")
        PvT.tap(PvT.dlg().window!!.decorView, "+ 새 사람")
        PvT.edits(PvT.dlg().window!!.decorView).zip(listOf("최지우", "0212345678")).forEach { (e, t) -> e.setText(t) }
        PvT.ok()
        // The master key joins the name and the dashed phone.
        val key = "masterPeople/최지우_021-234-5678"
        assertEquals(mapOf("name" to "최지우", "phone" to "021-234-5678"), PvT.v(key))
        PvT.tap(a.window.decorView, "명단")
        PvT.tap(PvT.dlg().window!!.decorView, "최지우 · 021-234-5678")
        PvT.edits(PvT.dlg().window!!.decorView)[1].setText("01099998888")
        PvT.ok()
        // After the phone edit the record stays under its first key.
        assertEquals(mapOf("name" to "최지우", "phone" to "010-9999-8888"), PvT.v(key))
    }

    @Test fun screenshotSharesPictureAfterHolidaysAndOrders() {
        PvT.set("personnelByDate/$day", mapOf("count" to 1, "rows" to PvT.rows("김철수")))
        PvT.set("holidayByDate/$day", mapOf("정우성" to mapOf("status" to "ok")))
        PvT.set("breakingByDate/$day", mapOf("b1" to mapOf("orderCount" to 3)))
        val a = open()
        PvT.tap(a.window.decorView, "📸")
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT, so the type
        // is read from the wrapped one.
        val sent = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", sent.type)
        assertTrue(File(a.filesDir, "personnel.png").length() > 0)
    }
}
