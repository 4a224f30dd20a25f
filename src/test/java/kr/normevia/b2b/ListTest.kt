/*
 * Opens ListActivity in each of its list modes over one date key and checks the row order each tab
 * gives, along with badges, subtitles and the detail button. setUp puts six inventory rows into
 * Repo.rows and writes members, breaking orders and ready flags for that key, so every expected
 * order below comes from those numbers. open builds the activity with the mode extra and runs
 * pending work. tab clicks a tab in lTabs and reads each row's tTitle from lList, and with sub
 * also its tSub.
 */
package kr.normevia.b2b

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListTest {
    private val key = "2024_3_5"

    @Before fun setUp() {
        Repo.db.reset(); idle() // Repo.init의 날짜 받기가 먼저 끝나게
        Repo.rows.clear(); Repo.invReady = true
        // ListActivity reads the floor data of FloorRepo.dateKey, so it must match the key the
        // nodes are written under.
        FloorRepo.dateKey = key
        // The product name doubles as the barcode, which is how the breaking orders below, also
        // keyed by name, line up with these rows.
        fun row(k: String, n: String, b: String, s: Int, m: Int, i: Int) { Repo.rows[k] = Row(k, n, b, shipping = s, mapping = m, inspection = i, barcode = n) }
        // Batches 0271 and 271 are expected to merge into one batch 271 in every list, as the dist
        // subtitle for 사과 shows.
        row("r1", "사과", "0271", 10, 4, 4); row("r2", "배", "271", 5, 4, 0); row("r3", "귤", "271", 5, 2, 1)
        row("r4", "사과", "5", 9, 9, 0); row("r5", "감", "5", 40, 39, 39); row("r6", "귤", "3", 4, 0, 0)
        fun m(n: String, b: String) = mapOf("name" to n, "batch" to b)
        fun b(d: String, p: String, n: Int, c: String, path: String) = mapOf("dest" to d, "prodName" to p, "barcode" to p, "orderCount" to n, "company" to c, "path" to path)
        // Members: 가게 A and 가게 D are in batch 271, 가게 B in K12 and 가게 C in 5. Only 가게A of batch
        // 271 and 가게C of batch 5 are marked ready.
        Repo.db.getReference().updateChildren(mapOf(
            "memberByDate/$key" to mapOf("a" to m("가게 A", "271"), "b" to m("가게 B", "K12"), "c" to m("가게 C", "5"), "d" to m("가게 D", "271")),
            "breakingByDate/$key" to mapOf("1" to b("가게 A", "사과", 3, "농협", "DC"), "2" to b("가게 B", "배", 7, "가나상사", "TC"),
                "3" to b("가게 C", "사과", 9, "농협", "DC"), "4" to b("가게 D", "귤", 8, "다온", "ac")),
            "readyByDate/$key" to mapOf("271" to mapOf("가게A" to true), "5" to mapOf("가게C" to true))))
    }

    private fun open(mode: String): ListActivity {
        val i = Intent(RuntimeEnvironment.getApplication(), ListActivity::class.java).putExtra("mode", mode)
        return Robolectric.buildActivity(ListActivity::class.java, i).setup().get().also { idle() }
    }
    private fun list(a: ListActivity) = a.findViewById<LinearLayout>(R.id.lList).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    private fun t(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /** 탭 i를 누르고 줄 제목들(sub면 "제목|부제")을 돌려준다. */
    private fun tab(a: ListActivity, i: Int, sub: Boolean = false): List<String> {
        a.findViewById<LinearLayout>(R.id.lTabs).getChildAt(i).performClick()
        return list(a).map { t(it, R.id.tTitle) + if (sub) "|" + t(it, R.id.tSub) else "" }
    }

    @Test fun itemModesSortByTheirTabs() {
        val b = open("batches")
        assertEquals(listOf("5번 배차", "K12번 배차", "271번 배차"), tab(b, 0))
        assertEquals(listOf("K12번 배차", "271번 배차", "5번 배차"), tab(b, 1))
        // Batch 271 has two members and only 가게A is ready, so its badge reads 1 of 2, which is
        // 50%.
        assertEquals("50%", t(list(b)[1], R.id.tBadge))
        // 상세 화면에서 출고준비를 하고 돌아오면 새 표시로
        Repo.db.getReference("readyByDate/$key/271/가게D").setValue(true); FloorRepo.reloadReady {}; idle()
        // Restarting the activity must redraw it from FloorRepo, now with both members of batch
        // 271 ready.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(b)
        assertEquals("100%", t(list(b).first { t(it, R.id.tTitle) == "271번 배차" }, R.id.tBadge))
        // After tab 1 the third row is batch 5, and its button starts a screen with the batch
        // extra 5.
        list(b)[2].findViewById<View>(R.id.tBtn).performClick()
        assertEquals("5", shadowOf(b).nextStartedActivity.getStringExtra("batch"))

        val d = open("dests")
        assertEquals(listOf("가게 A", "가게 B", "가게 C", "가게 D"), tab(d, 0))
        assertEquals(listOf("가게 C", "가게 D", "가게 B", "가게 A"), tab(d, 1))
        assertEquals(listOf("가게 C", "가게 B", "가게 A", "가게 D"), tab(d, 2))

        val c = open("company")
        assertEquals(listOf("농협", "다온", "가나상사"), tab(c, 0))
        assertEquals(listOf("가나상사", "농협", "다온"), tab(c, 1))
        // The subtitle is the breaking path in upper case, so "ac" reads AC.
        assertEquals(listOf("다온|AC", "농협|DC", "가나상사|TC"), tab(c, 2, sub = true))

        val s = open("dist")
        assertEquals(listOf("감", "귤", "배", "사과"), tab(s, 0))
        // The fourth row of the name-sorted tab is 사과: batch 5 ships 9, and the 0271 row, shown as
        // 271, ships 10.
        assertEquals("5번 9 · 271번 10", t(list(s)[3], R.id.tSub))
        assertEquals(listOf("감", "사과", "귤", "배"), tab(s, 1))
    }

    @Test fun gapModesSortByTheirTabsAndReportSharesShortfall() {
        val u = open("unmap")
        // Each title's difference is shipping minus mapping: 사과 10-4=6, 귤 3번 4-0=4, 귤 271번 5-2=3,
        // 감 40-39=1 and 배 5-4=1. 사과 5번, at 9-9=0, is left out.
        assertEquals(listOf("사과 271번 차이 6", "귤 3번 차이 4", "귤 271번 차이 3", "감 5번 차이 1", "배 271번 차이 1"), tab(u, 0))
        assertEquals(listOf("감 5번 차이 1", "사과 271번 차이 6", "귤 271번 차이 3", "배 271번 차이 1", "귤 3번 차이 4"), tab(u, 1))
        assertEquals(listOf("5번 배차", "271번 배차", "3번 배차"), tab(u, 2))
        // 보고: DC 여주·DC 평택 먼저, 나머지는 부족 합 큰 묶음부터; 상품은 부족 큰 순; 몫은 큰 배치부터 채워 낮은 번호순으로
        assertEquals(listOf("■ DC 평택|1개 상품", "사과|271번 6", "■ 기타|2개 상품", "귤|3번 2 · 271번 5", "감|5번 1",
            "■ TC 가나상사|1개 상품", "배|271번 1"), tab(u, 3, sub = true))
        // uninsp uses mapping minus inspection: 사과 5번 9-0=9, 배 4-0=4 and 귤 271번 2-1=1. Rows at 0
        // are left out.
        assertEquals(listOf("사과 5번 차이 9", "배 271번 차이 4", "귤 271번 차이 1"), tab(open("uninsp"), 0))
        // 배차별: 배송·차이가 같으면 배차 번호순
        listOf("10", "9").forEach { Repo.rows["b$it"] = Row("b$it", "밤", it, shipping = 2, mapping = 1, barcode = "밤") }
        // Batches 9 and 10 have equal shipping 2 and difference 1, and 9 is expected before 10, so
        // batch numbers compare as numbers, not as text.
        assertEquals(listOf("5번 배차", "271번 배차", "3번 배차", "9번 배차", "10번 배차"), tab(open("unmap"), 2))
    }
}
