/*
 * Tests the 여주 screens. YeojuInspActivity counts list items into yeojuInsp. BarcodeCamActivity
 * passes scans and quantity buttons through its static callbacks. YeojuActivity sets the day's
 * list beside inventoryByDate rows and sends order-sheet photos as yeojuReq requests. setUp resets
 * the database, Repo's name lists and the FileProvider cache, seeds four list items and three
 * inventory rows, and reloads the day.
 */
package kr.normevia.b2b

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YeojuTest {
    private val d = "2026_12_12"
    /**
     * Name may be null to give an unnamed item, and no may be empty.
     */
    private fun item(name: String?, qty: Int, no: String) = mapOf("name" to name, "qty" to qty, "no" to no)
    private fun inv(name: String, bc: String) = mapOf("name" to name, "batch" to "0271", "shipping" to 5, "barcode" to bc)

    @Before fun setUp() {
        Repo.db.reset(); Repo.rows.clear(); Repo.onChanged = null; Repo.setWorker("테스트"); Beeper.release()
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        listOf(Repo.yeojuBase, Repo.yeojuAdd, Repo.yeojuExcl, Repo.yeojuExclKeys).forEach { it.clear() }
        // The triple pairs barcode 8801 with logistics code L8801, which a lowercase scan of l8801
        // still finds.
        Repo.yeojuBcAdd.clear(); Repo.yeojuBcAdd.add(Triple("8801", "L8801", "사과")); Repo.rebuildYeoju()
        // 감 has qty 0 and 귤 has no number; in inventory, 배 and 무 share barcode 8802345.
        Repo.db.getReference().updateChildren(mapOf(
            "yeojuByDate/$d/items" to mapOf("8801" to item("사과", 3, "10"), "8802345" to item("배", 2, "9"),
                "8803" to item("감", 0, "1"), "8804" to item("귤", 1, "")),
            "inventoryByDate/$d" to mapOf("r1" to inv("참외", "8809"), "r2" to inv("배", "8802345"), "r3" to inv("무", "8802345"))))
        Repo.reloadDate(d) {}
        idle()
    }

    private fun all(a: Activity) = views(a.window.decorView)
    /**
     * Buttons and EditTexts are dropped, so indexes such as [4] count labels only.
     */
    private fun texts(a: Activity) = all(a).filter { it is TextView && it !is Button && it !is EditText }.map { (it as TextView).text.toString() }
    private fun button(a: Activity, t: String) = all(a).filterIsInstance<Button>().first { it.text == t }
    /**
     * Returns null when nothing was stored for that barcode.
     */
    private fun qty(k: String) = Repo.db.getReference("yeojuInsp/$d/$k").get().result.value as Map<*, *>?
    private fun start() = Robolectric.buildActivity(YeojuInspActivity::class.java).setup().get().also { idle() }
    /**
     * The name must follow a space and end the first line of the row's first label.
     */
    private fun row(a: Activity, name: String) =
        all(a).filterIsInstance<LinearLayout>().first { (it.getChildAt(0) as? TextView)?.text?.contains(" $name\n") == true }
    /** 목록에서 그 품목 줄의 ✓ 단추. */
    private fun check(a: YeojuInspActivity, name: String) { (row(a, name).getChildAt(2) as Button).performClick(); idle() }

    @Test fun scanAddsOneToTheServerQtySoAnotherWorkersCountStays() {
        val a = start()
        // 다른 작업자가 막 적은 2 — 화면은 아직 받지 못했다
        Repo.db.getReference("yeojuInsp/$d/8801").setValue(mapOf("qty" to 2, "worker" to "다른"))
        // The scan trims spaces and adds one to the other worker's 2 on the server, not to the
        // count the screen last had.
        a.스캔받음(" 8801 ")
        // at is dropped and the keys are put in q, n, b, w order, so the map compares as one fixed
        // string.
        assertEquals("{qty=3, name=사과, barcode=8801, worker=테스트}", qty("8801")!!.filterKeys { it != "at" }.toSortedMap(compareBy { "qnbw".indexOf(it.toString()[0]) }).toString())
        idle()
        // 물류 바코드로도 찾고, 배송 수량(3)에서 멈춘다; 배송 수량이 없으면 계속 오른다; 목록에 없는 바코드는 적지 않는다
        a.스캔받음("l8801"); a.스캔받음("8803"); a.스캔받음("8803"); a.스캔받음("9999")
        idle()
        // 8801 stays at its shipping of 3, while 8803, with shipping 0, climbs to 2 after two
        // scans.
        assertEquals(listOf(3, 2), listOf("8801", "8803").map { Repo.num(qty(it)!!["qty"]) })
        assertNull(qty("9999"))
        assertEquals("감\n2 / 0", texts(a)[4])
    }

    @Test fun checkAndTopSaveWriteAndTotalsFollow() {
        val a = start()
        // Shipping is 3 + 2 + 0 + 1 = 6. 감, with shipping 0, does not count as remaining. The rest
        // are listed by number, 9 before 10, with 귤's empty number last.
        assertEquals(listOf("배송 6 · 검수 0 · 차이 6 · 남은품목 3", "남은 품목 9 배 · 10 사과 · 귤"), texts(a).subList(2, 4))
        check(a, "사과"); check(a, "감")   // 덜 셌으면 배송 수량, 배송 수량이 없으면 1
        assertEquals(listOf(3, 1), listOf("8801", "8803").map { Repo.num(qty(it)!!["qty"]) })
        // Inspection is 3 + 1 = 4 and the difference 6 − 4 = 2, which leaves 배 and 귤.
        assertEquals(listOf("배송 6 · 검수 4 · 차이 2 · 남은품목 2", "남은 품목 9 배 · 귤"), texts(a).subList(2, 4))
        check(a, "사과"); check(a, "감")   // 셌으면 0
        assertEquals(listOf(0, 0), listOf("8801", "8803").map { Repo.num(qty(it)!!["qty"]) })
        // 여주 목록이 새로 오면 품목을 다시 읽는다
        Repo.db.getReference("yeojuByDate/$d/items/8806").setValue(item("밤", 4, "3")); idle()
        // Adding 밤 raises shipping to 10, and its number 3 puts it first.
        assertEquals(listOf("배송 10 · 검수 0 · 차이 10 · 남은품목 4", "남은 품목 3 밤 · 9 배 · 10 사과 · 귤"), texts(a).subList(2, 4))
        // 줄을 눌러 고르고 위 칸에 적은 수량을 그대로 저장
        row(a, "배").performClick()
        all(a).filterIsInstance<EditText>().single().setText("5")
        // The top field is saved as typed, so 5 is kept above 배's shipping of 2, unlike the
        // camera's quantity buttons.
        button(a, "저장").performClick(); idle()
        assertEquals(5, Repo.num(qty("8802345")!!["qty"]))
        // Label [4] is the selected item's name, count and shipping.
        assertEquals("배\n5 / 2", texts(a)[4])
    }

    @Test fun cameraScanCountsAndItsQtyButtonsSetTheItem() {
        val a = start()
        row(a, "배").performClick()
        button(a, "📷").performClick()
        // The camera screen is built from the intent the 📷 button started.
        val cam = Robolectric.buildActivity(BarcodeCamActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // 카메라 화면이 읽은 바코드를 넘기는 길(받는곳) — 공백·대문자도 같은 품목
        val said = ArrayList<Pair<String, Boolean>>()
        BarcodeCamActivity.받는곳!!(" 8802345 ") { m, ok -> said.add(m to ok) }
        BarcodeCamActivity.받는곳!!("X1") { m, ok -> said.add(m to ok) }
        idle()
        // The rejected barcode is echoed in lowercase.
        assertEquals(listOf("배 1 / 2" to true, "여주 목록에 없는 바코드 x1" to false), said)
        assertEquals(1, Repo.num(qty("8802345")!!["qty"]))
        // 카메라 화면의 수량 단추는 고른 품목(배)에 그대로 적는다 — 음수, 배송 수량 넘는 값, 같은 값은 버린다
        button(cam, "배송만큼").performClick(); idle()
        assertEquals(2, Repo.num(qty("8802345")!!["qty"]))
        Repo.setWorker("둘")
        val q = BarcodeCamActivity.수량정보!!()!!
        // All three values are refused: one is negative, one is above the shipping of 2, and one
        // equals the stored 2. The worker change shows nothing was written.
        listOf(-1, 3, 2).forEach { q.apply(it) }
        idle()
        assertEquals(listOf(2, "테스트"), qty("8802345")!!.let { listOf(Repo.num(it["qty"]), it["worker"]) })
        // The difference is 6 − 2 = 4, and 배 no longer counts as remaining.
        assertEquals(listOf("배송" to 6, "검수" to 2, "차이" to 4, "남은품목" to 2), BarcodeCamActivity.합계정보!!())
        // 카메라 화면은 저장된 수를 보이고, 다음 단추는 그 수에서 센다
        assertTrue(texts(cam).any { it.endsWith("배송 2 · 검수 2") })
        // −1 counts from the stored 2, giving 1.
        button(cam, "−1").performClick(); idle()
        assertEquals(1, Repo.num(qty("8802345")!!["qty"]))
    }

    @Test fun yeojuListSortsEachPartAsItsComparatorSays() {
        Repo.db.getReference("yeojuByDate/$d/items/8805").setValue(item(null, 4, "2"))
        Repo.yeojuAdd.add("참외"); Repo.yeojuExcl.add("무"); Repo.yeojuBase.add("수박"); Repo.rebuildYeoju()
        idle()
        // drop(2) skips the two leading labels, so the list starts at the first section.
        val t = texts(Robolectric.buildActivity(YeojuActivity::class.java).setup().get().also { idle() }).drop(2)
        // 무 is kept out of the today section by its 제외 label even though its barcode 8802345 is on
        // the list. 참외 joins through its 추가 label. The unnamed 8805 sorts first.
        assertEquals(listOf("📋 여주 목록 5품목", " · 4개 · 8805", "감 · 0개 · 8803", "귤 · 1개 · 8804", "배 · 2개 · 8802345", "사과 · 3개 · 8801",
            "🚚 오늘 리스트의 여주 상품 2줄", "배 · 271배치 · 출고 5", "참외 · 271배치 · 출고 5",
            "⚠ 오늘 리스트에 없는 품목 4", " · 8805", "감 · 8803", "귤 · 8804", "사과 · 8801",
            "🏷 여주 상품 이름표 3", "무 · 제외", "수박 · 기본", "참외 · 추가"), t)
    }

    @Test fun orderSheetPhotoIsUploadedAsARequestAndItsStatusFollowed() {
        val a = Robolectric.buildActivity(YeojuActivity::class.java).setup().get()
        button(a, "📷 여주 발주서 사진 보내기").performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg(File(a.cacheDir, "sheet.jpg")))))
        // The upload finishes off the main thread, so the status line is polled.
        until { texts(a)[1].startsWith("📤 사진을 올렸습니다") }
        // Exactly one request must exist; its key is kept so the request can be updated below.
        val (k, req) = (Repo.db.getReference("yeojuReq").get().result.value as Map<*, *>).entries.single().let { it.key to it.value as Map<*, *> }
        assertEquals(listOf("여주 목록", "테스트", "대기"), listOf("src", "by", "status").map { req[it] })
        // readBytes fails if the uploaded sheet cannot be fetched.
        assertTrue(java.net.URL(req["url"].toString()).readBytes().isNotEmpty())
        // 사무실이 읽어 등록하면 그 줄로 바뀌고, 끝난 신청은 더 지켜보지 않는다
        Repo.db.getReference("yeojuReq/$k").updateChildren(mapOf("status" to "등록됨", "date" to d, "count" to 2, "total" to 5)); idle()
        val status = all(a).filterIsInstance<TextView>().first { it.text.startsWith("✅") }
        // The registered line joins the request's date, item count and total, and the text colour
        // is checked as a raw ARGB value.
        assertEquals("✅ 12/12 여주목록 등록됨 · 2품목 · 합계 5" to 0xFF166534.toInt(), status.text.toString() to status.currentTextColor)
        Repo.db.getReference("yeojuReq/$k/status").setValue("읽는중"); idle()
        assertTrue(texts(a)[1].startsWith("✅"))
    }
}
