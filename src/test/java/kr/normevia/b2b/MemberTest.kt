/*
 * Opens MemberActivity, which splits a batch-and-barcode row's shipping and mapping among the
 * destinations ordering it. It checks the edit dialog's totals, what is saved under destAlloc, and
 * how cards are ordered before and after saving. setUp writes three members, each with a breaking
 * order for the same barcode, plus Repo rows for batch 0271 (shipping 5, mapping 3) and batch 3
 * (shipping 4, mapping 1). cards finds card texts by their "번 · " marker, and dialog returns the
 * latest AlertDialog.
 */
package kr.normevia.b2b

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
class MemberTest {
    private val db get() = Repo.db
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    private fun cards(a: MemberActivity) = views(a.window.decorView).filterIsInstance<TextView>().filter { "번 · " in it.text }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun brk(dest: String, n: Int) = mapOf("dest" to dest, "prodName" to "사과", "barcode" to "880", "orderCount" to n)

    @Before fun setUp() {
        db.reset(); idle(); FloorRepo.rows.clear(); Repo.rows.clear(); Repo.invReady = true
        FloorRepo.dateKey = "2024_3_5"; Repo.setWorker("테스트")
        db.getReference().updateChildren(mapOf(
            "memberByDate/2024_3_5" to mapOf("m1" to mapOf("name" to "가게 A", "batch" to "0271"),
                "m2" to mapOf("name" to "가게 B", "batch" to "271"), "m3" to mapOf("name" to "가게 C", "batch" to "3")),
            "breakingByDate/2024_3_5" to mapOf("b1" to brk("가게 A", 3), "b2" to brk("가게 B", 2), "b3" to brk("가게 C", 4))))
        // 가게 A and 가게 B both fall into batch 271 through this 0271 row, with orders of 3 and 2
        // that sum to its shipping of 5.
        Repo.rows["r1"] = Row("r1", "사과", "0271", shipping = 5, mapping = 3, barcode = "880")
        Repo.rows["r2"] = Row("r2", "사과", "3", shipping = 4, mapping = 1, barcode = "880")
    }

    private fun start(): MemberActivity = Robolectric.buildActivity(MemberActivity::class.java).setup().get().also { idle() }

    @Test fun allocationEditRecalculatesAndSaves() {
        val a = start()
        cards(a).first { it.text.startsWith("271번") }.performClick()
        val d = dialog()
        val ets = views(d.window!!.decorView).filterIsInstance<EditText>()
        val sum = views(d.window!!.decorView).filterIsInstance<TextView>().first { it.text.startsWith("합계") }
        // The defaults put 가게 A at 3 and 가게 B at 2 for both shipping and mapping, so mapping
        // totals 5 against the row's 3.
        assertEquals("합계 배송 5 / 5 · 매핑 5 / 3", sum.text.toString())
        // The fourth field is 가게 B's mapping, as the saved values show; 0 there brings the mapping
        // total to 3 of 3.
        ets[3].setText("0")
        assertEquals("합계 배송 5 / 5 · 매핑 3 / 3", sum.text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // Saved under the row's batch as stored, 0271, joined to the barcode, with one child per
        // destination holding dest, shp, map and the worker.
        val saved = db.getReference("destAlloc/2024_3_5/0271|880").get().result
        assertEquals(listOf("가게 A" to (3 to 3), "가게 B" to (2 to 0)), saved.children.map {
            it.child("dest").value to (Repo.num(it.child("shp").value) to Repo.num(it.child("map").value)) })
        assertEquals("테스트", saved.child("가게 A/worker").value)
        // 배분된 줄은 아래로, 몫은 매핑 많은 순
        assertEquals(listOf("3번", "271번"), cards(a).map { it.text.substring(0, it.text.indexOf(' ')) })
        assertEquals(true, cards(a)[1].text.endsWith("✓ 가게 A 3 · 가게 B 0"))
    }

    @Test fun listOrderAndMismatchAsksBeforeSaving() {
        // Adds 배 in batch 0271 with shipping 9 and no mapping, ordered by 가게 A.
        Repo.rows["r3"] = Row("r3", "배", "0271", shipping = 9, mapping = 0, barcode = "881")
        db.getReference("breakingByDate/2024_3_5/b4").setValue(mapOf("dest" to "가게 A", "prodName" to "배", "barcode" to "881", "orderCount" to 9))
        val a = start()
        // 미배분 먼저, 배치 번호 오름차순, 같은 배치면 미납 많은 순
        assertEquals(listOf("3번 · 사과", "271번 · 배", "271번 · 사과"), cards(a).map { it.text.lines()[0] })
        cards(a)[0].performClick()
        val d = dialog()
        // Only 가게 C orders in batch 3. Setting its first field to 1 leaves the row's totals
        // unmatched, so saving asks for confirmation first.
        views(d.window!!.decorView).filterIsInstance<EditText>()[0].setText("1")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // Nothing is saved until the confirmation is accepted.
        assertEquals(false, db.getReference("destAlloc/2024_3_5").get().result.exists())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(1, Repo.num(db.getReference("destAlloc/2024_3_5/3|880/가게 C/shp").get().result.value))
        // Once saved, the batch 3 card drops to the end.
        assertEquals("3번 · 사과", cards(a)[2].text.lines()[0])
    }
}
