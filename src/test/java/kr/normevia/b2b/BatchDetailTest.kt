package kr.normevia.b2b

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BatchDetailTest {
    private val key = "2024_3_5"

    @Before fun setUp() {
        Repo.db.reset(); idle() // Repo.init의 날짜 받기가 먼저 끝나게
        Repo.rows.clear(); Repo.invReady = true
        FloorRepo.dateKey = key
        fun m(n: String, b: String) = mapOf("name" to n, "batch" to b)
        fun b(d: String, p: String, n: Int, c: String) = mapOf("dest" to d, "prodName" to p, "barcode" to p, "orderCount" to n, "center" to c)
        Repo.db.getReference().updateChildren(mapOf(
            "memberByDate/$key" to mapOf("a" to m("가게 A", "271"), "b" to m("가게 B", "271"), "c" to m("가게 C", "5")),
            "breakingByDate/$key" to mapOf("1" to b("가게 A", "사과", 3, "DC"), "2" to b("가게 B", "배", 7, "TC"),
                "3" to b("가게 B", "사과", 3, "DC"), "4" to b("가게 C", "사과", 9, "DC"))))
    }

    private fun open(): BatchDetailActivity {
        val i = Intent(RuntimeEnvironment.getApplication(), BatchDetailActivity::class.java).putExtra("batch", "271")
        return Robolectric.buildActivity(BatchDetailActivity::class.java, i).setup().get().also { idle() }
    }
    private fun texts(l: LinearLayout) = (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() }
    private fun card(a: BatchDetailActivity, i: Int) = a.findViewById<LinearLayout>(R.id.bBody).getChildAt(i) as LinearLayout
    private fun text(a: BatchDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test fun cardsShowTheBatchDestinationsAndReadyTogglesTheCard() {
        val a = open()
        // 이 배차의 배송처만, 주문 많은 곳부터; 카드의 주문 줄은 많은 순
        assertEquals(2, a.findViewById<LinearLayout>(R.id.bBody).childCount)
        assertEquals(listOf("가게 B · 271번 · 주문 10", "배 ×7", "사과 ×3", "출고준비 완료"), texts(card(a, 0)))
        assertEquals("가게 A · 271번 · 주문 3", texts(card(a, 1))[0])
        assertEquals("출고준비 0/2곳 · 미매핑 · DC 6 · TC 7", text(a, R.id.bState))

        card(a, 1).getChildAt(2).performClick(); idle()
        assertEquals(true, Repo.db.getReference("readyByDate/$key/271/가게A").get().result.value)
        assertEquals("가게 A · 271번 · 주문 3 · ✔ 준비완료", texts(card(a, 1))[0])
        assertEquals("50%", text(a, R.id.bPct))
        (card(a, 1).getChildAt(2) as Button).apply { assertEquals("준비 취소", text) }.performClick(); idle()
        assertEquals(null, Repo.db.getReference("readyByDate/$key/271/가게A").get().result.value)
        assertEquals("출고준비 완료", (card(a, 1).getChildAt(2) as Button).text)
    }

    @Test fun mappingChangedOnTheServerShowsWithoutRefresh() {
        Repo.db.getReference("inventoryByDate/$key/r1").setValue(mapOf("name" to "사과", "barcode" to "사과", "batch" to "271", "shipping" to 20, "mapping" to 14))
        Repo.reloadDate(key) {}; idle()
        val a = open()
        assertEquals("사과 · 배송 20 · 매핑 14 · 차이 6", texts(a.findViewById(R.id.bList))[1])
        Repo.db.getReference("inventoryByDate/$key/r1/mapping").setValue(16); idle()
        assertEquals("사과 · 배송 20 · 매핑 16 · 차이 4", texts(a.findViewById(R.id.bList))[1])
    }

    @Test fun remainingProductsAndProductDialogSortByTheirComparators() {
        fun row(k: String, n: String, b: String, s: Int, m: Int, i: Int) { Repo.rows[k] = Row(k, n, b, shipping = s, mapping = m, inspection = i, barcode = n) }
        row("r1", "사과", "0271", 10, 4, 4); row("r2", "배", "271", 5, 4, 0); row("r3", "귤", "271", 8, 2, 1); row("r4", "사과", "5", 9, 9, 0)
        val a = open()
        val list = a.findViewById<LinearLayout>(R.id.bList)
        // 미매핑: 배송-매핑 큰 순, 같으면 배송 큰 순; 카드에는 그 배송처가 주문한 남은 상품만
        assertEquals(listOf("남은 상품", "사과 · 배송 10 · 매핑 4 · 차이 6", "귤 · 배송 8 · 매핑 2 · 차이 6", "배 · 배송 5 · 매핑 4 · 차이 1"), texts(list))
        assertEquals(listOf("⚠ 사과 차이 6", "⚠ 배 차이 1"), texts(card(a, 0)).filter { it.startsWith("⚠") })
        // 상품 창: 배차 번호순 줄, 주문은 배차순·많은 순·이름순
        list.getChildAt(1).performClick(); idle()
        assertEquals("5번 배송 9 · 매핑 9 · 검수 0\n271번 배송 10 · 매핑 4 · 검수 4\n\n5번 가게 C ×9\n271번 가게 A ×3\n271번 가게 B ×3",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // 검수 모드: 차이는 매핑-검수
        Repo.db.getReference("floorMode/$key").setValue("insp")
        a.findViewById<Button>(R.id.bRefresh).performClick(); idle()
        assertEquals(listOf("배 · 배송 5 · 매핑 4 · 검수 0 · 차이 4", "귤 · 배송 8 · 매핑 2 · 검수 1 · 차이 1"), texts(list).drop(1))
        assertEquals(listOf("⚠ 배 차이 4"), texts(card(a, 0)).filter { it.startsWith("⚠") })
    }
}
