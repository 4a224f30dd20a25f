package kr.normevia.b2b

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast


@RunWith(RobolectricTestRunner::class)
class DamageTest {
    private val day = "2026_12_12"
    private fun value(p: String) = Repo.db.getReference(p).get().also { idle() }.result.value

    @Before fun setUp() {
        FirebaseDatabase.getInstance().reset(); idle()
        Repo.setWorker("테스트"); FloorRepo.dateKey = day; Repo.rows.clear()
        for ((k, b) in listOf("r1" to "0272", "r2" to "0271")) Repo.rows[k] = Row(k, "사과", b, shipping = 5, mapping = 5, barcode = "880")
        Repo.rows["r3"] = Row("r3", "배", "0271", shipping = 2, mapping = 2, barcode = "990")
        FloorRepo.pullRows()
    }

    @Test fun entryWithPhotoIsSavedAndListed() {
        val a = Robolectric.buildActivity(DamageActivity::class.java).setup().get()
        idle()
        click(a.root(), "작업중파손")
        views(a.root()).filterIsInstance<EditText>().first().setText("사과"); idle()
        click(a.root(), "사과\n880")
        click(a.root(), " 271배치"); click(a.root(), " 272배치")
        click(a.root(), "2개 배치 등록")
        val form = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals((a.resources.displayMetrics.widthPixels * 0.96).toInt(), form.window!!.attributes.width)
        a.칸["r2"]!!.setText("2"); a.칸["r1"]!!.setText("1")
        click(form.window!!.decorView, "촬영")
        val cam = shadowOf(a).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, cam.intent.component!!.className)
        val shot = jpeg(File(a.cacheDir, "shot.jpg"))
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", arrayListOf(shot.path)))
        until { a.photo!!.items.singleOrNull()?.url != null }
        // A refused write is told as such, logs nothing and brings the form back to save again.
        FirebaseDatabase.getInstance().refuseWrites("damageShare")
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("등록하지 못했습니다"))
        assertEquals(listOf(false, true), listOf(a.isFinishing, form.isShowing))
        assertNull(value("damageLog/$day"))
        FirebaseDatabase.getInstance().refuseWrites(null)
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { a.isFinishing }

        @Suppress("UNCHECKED_CAST") val saved = (value("damageShare/$day") as Map<String, Map<String, Any?>>).values.single()
        assertEquals("작업중파손", saved["type"])
        assertEquals(mapOf("r1" to mapOf("batch" to "0272", "boxes" to 1L), "r2" to mapOf("batch" to "0271", "boxes" to 2L)), saved["batches"])
        assertEquals(1, (saved["photos"] as List<*>).size)
        assertEquals(2, (value("damageLog/$day") as Map<*, *>).size)

        val b = Robolectric.buildActivity(DamageActivity::class.java).setup().get()
        idle()
        val shown = texts(b.root())
        assertTrue(shown.toString(), "[작업중파손] 사과\n271배치 2박스\n272배치 1박스\n등록 테스트" in shown)
        assertTrue(shown.toString(), shown.any { it.startsWith("📷 사진 1장") })
    }

    private fun entry(key: String) = Robolectric.buildActivity(DamageActivity::class.java,
        Intent().putExtra("date", day).putExtra("key", key)).setup().get().also { idle() }

    /** An entry opened by key: done moves it to the month (boxes summed), remove only drops it; both log each batch. */
    @Test fun finishingAnEntry() {
        val e = mapOf("name" to "배", "barcode" to "990", "type" to "입고파손", "worker" to "테스트",
            "batches" to mapOf("r3" to mapOf("batch" to "0271", "boxes" to 2), "r4" to mapOf("batch" to "0270", "boxes" to 1)))
        Repo.db.getReference("damageShare/$day").setValue(mapOf("e1" to e, "e2" to e))
        val a = entry("e1")
        click(a.root(), "글 공유")
        assertEquals("[입고파손] 배\n270배치 1박스\n271배치 2박스\n등록 테스트",
            shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        FirebaseDatabase.getInstance().refuseWrites("damageMonth")
        click(a.root(), "처리 완료")
        assertEquals(false, a.isFinishing)
        assertNull(value("damageLog/$day"))
        FirebaseDatabase.getInstance().refuseWrites(null)
        click(a.root(), "처리 완료")
        assertTrue(a.isFinishing)
        val month = value("damageMonth/2026_12/e1") as Map<*, *>
        assertEquals(listOf(day, "배", 3L), listOf(month["date"], month["name"], month["boxes"]))
        click(entry("e2").root(), "삭제")
        assertNull(value("damageShare/$day"))
        assertNull(value("damageMonth/2026_12/e2"))
        assertEquals(listOf("done", "done", "remove", "remove"), (value("damageLog/$day") as Map<*, *>).values.map { (it as Map<*, *>)["kind"] }.sortedBy { it.toString() })
        assertTrue(entry("e1").isFinishing)
    }

    /** The month sums by type; a missing price comes from the row's own day first, then the latest other day (by name when
     *  the row has no barcode, which is then filled in). The statistics view is not redrawn by new data. */
    @Test fun monthSumsByTypeWithPrices() {
        val c = Calendar.getInstance()
        val ym = "%d_%02d".format(c[Calendar.YEAR], c[Calendar.MONTH] + 1)
        val d1 = "${c[Calendar.YEAR]}_${c[Calendar.MONTH] + 1}_2"
        fun row(name: String, bc: String, boxes: Int, type: String, price: Int? = null, date: String = d1) =
            mapOf("date" to date, "name" to name, "barcode" to bc, "boxes" to boxes, "type" to type, "price" to price, "priceFrom" to d1)
        Repo.db.getReference().updateChildren(mapOf(
            "damageMonth/$ym" to mapOf("a" to row("사과", "880", 2, "입고파손", 1000, d1.dropLast(1) + "12"), "b" to row("배", "", 3, "작업중파손"),
                "c" to row("감", "777", 1, "작업중파손")),
            "yeojuByDate/$d1/items" to mapOf("777" to mapOf("name" to "감", "price" to 300)),
            "yeojuByDate/2020_1_5/items" to mapOf("990" to mapOf("name" to "[B2B] 배", "price" to 900), "777" to mapOf("price" to 999)),
            "yeojuByDate/2020_1_10/items" to mapOf("990" to mapOf("name" to "배", "price" to 500))))
        val a = Robolectric.buildActivity(DamageMonthActivity::class.java).setup().get()
        until { a.줄들.all { it.price > 0 } }
        val shown = texts(a.root())
        assertTrue(shown.toString(), "입고파손 2박스 · 2,000원" in shown && "작업중파손 4박스 · 1,800원" in shown)
        assertEquals(listOf("990", 500.0, "2020_1_10"), a.줄들.first { it.name == "배" }.let { listOf(it.barcode, it.price, it.priceFrom) })
        assertEquals(300.0, a.줄들.first { it.name == "감" }.price, 0.0)
        assertEquals("사과", a.줄들.last().name)   // 12일은 2일 뒤
        click(a.root(), "통계")
        Repo.db.getReference("damageMonth/$ym/d").setValue(row("귤", "1", 1, "입고파손", 5)); idle()
        assertTrue(texts(a.root()).toString(), "배\n1건 · 3박스 · 1,500원" in texts(a.root()) && texts(a.root()).none { it.startsWith("귤") })
    }
}
