/*
 * Checks the work screen's watch list. setUp seeds two inventory rows and loads them into Repo.
 * The test watches 사과 through the finder dialog, changes its mapping in the database, then
 * unwatches it. Watches are stored under productWatch by barcode and hold the worker and the
 * number of rooms.
 */
package kr.normevia.b2b

import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WorkTest {
    private val day = "2026_1_5"

    @Before fun setUp() {
        FirebaseDatabase.getInstance().reset()
        // 작업상품 gets a new map, so nothing from an earlier test carries over.
        Repo.rows.clear(); Repo.작업상품 = HashMap(); Repo.setWorker("테스트")
        FloorRepo.rows.clear(); FloorRepo.dateKey = day
        PvT.set("inventoryByDate/$day", mapOf(
            "k1" to mapOf("name" to "사과", "barcode" to "880", "batch" to "0271", "shipping" to 10, "mapping" to 4, "inspection" to 1),
            "k2" to mapOf("name" to "배", "barcode" to "990", "batch" to "1", "shipping" to 3)))
        Repo.reloadDate(day) {}
        idle()
    }

    @Test fun watchingProductShowsItsWorkStateAndMappingChanges() {
        val a = Robolectric.buildActivity(WorkActivity::class.java).setup().get()
        // Nine seconds lets any delayed loading on the screen run before the empty message is
        // read.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertEquals(listOf("지켜보는 상품이 없습니다 — 위에서 찾아 ☆를 누르세요"), PvT.texts(a.list))
        PvT.tap(a.window.decorView, "🔍 지켜볼 상품 찾기")
        val root = PvT.dlg().window!!.decorView
        PvT.edits(root)[0].setText("사과")
        PvT.edits(root)[1].setText("2")
        // Tapping the hollow star stores the watch under barcode 880 with the rooms typed above.
        PvT.tap(root, "☆ 사과")
        assertEquals(mapOf("worker" to "테스트", "rooms" to 2), (PvT.v("productWatch/$day/880") as Map<*, *>).mapValues {
            if (it.key == "rooms") Repo.num(it.value) else it.value })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(PvT.texts(root).contains("★ 사과"))
        // The counts shown are k1's shipping, mapping and inspection.
        assertEquals(listOf("사과 · 방 2\n▶ 작업중 · 테스트  출고 10 · 매핑 4 · 검수 1"), PvT.texts(a.list))
        // 작업 중인 상품의 매핑이 바뀌면 작업 기록이 붙는다
        PvT.set("inventoryByDate/$day/k1/mapping", 6)
        idle()
        // The log line shows batch 0271 as 271 and names the current worker; the text itself
        // serves as the failure message.
        assertTrue(PvT.texts(a.list).single(), PvT.texts(a.list).single().endsWith("271배치 매핑 4→6 테스트"))
        assertTrue(PvT.texts(a.list).single().contains("출고 10 · 매핑 6 · 검수 1"))
        PvT.tap(root, "★ 사과")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Unwatching removes the node entirely.
        assertEquals(null, PvT.v("productWatch/$day/880"))
        assertTrue(PvT.texts(root).contains("☆ 사과"))
    }
}
