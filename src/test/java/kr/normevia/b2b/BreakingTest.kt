package kr.normevia.b2b

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BreakingTest {
    private val today = FloorRepo.todayKey()
    private fun m(name: String?, batch: String) = mapOf("name" to name, "batch" to batch)

    @Before fun setUp() {
        Repo.db.reset()
        Repo.db.getReference("memberByDate").setValue(mapOf(
            "2024_3_5" to mapOf("a" to m("[B2B] 가게 C", "0012"), "b" to m("가게 A", "2"), "c" to m("가게 B", "12"), "d" to m("가게 D", "K0012")),
            "2024_3_6" to mapOf("a" to m(null, "1")),
            today to mapOf("a" to m("오늘가게", "3"))))
    }

    private fun lines(day: String): List<String> {
        FloorRepo.dateKey = day
        val a = Robolectric.buildActivity(BreakingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until a.box.childCount).map { (a.box.getChildAt(it) as TextView).text.toString() }
    }

    @Test fun showsTheWorkDaysMembersByBatch() {
        // K 배차는 같은 번호의 배차와 따로, 그 뒤에
        assertEquals(listOf("📢 속보 · ${Ui.날짜글("2024_3_5")} · 4곳", "2배치 · 1곳\n가게 A", "12배치 · 2곳\n가게 B, 가게 C", "K12배치 · 1곳\n가게 D"),
            lines("2024_3_5"))
    }

    @Test fun fallsBackToTodaysMembersWhenTheWorkDayHasNoNamedOne() {
        val todays = listOf("📢 속보 · ${Ui.날짜글(today)} · 1곳", "3배치 · 1곳\n오늘가게")
        assertEquals(todays, lines("2024_3_6"))
        assertEquals(todays, lines("2024_3_7"))
        assertEquals(todays, lines(""))
        // 오늘도 이름 있는 사람이 없으면 명단이 없다고
        Repo.db.getReference("memberByDate/$today").removeValue()
        assertEquals(listOf("배차 명단이 없습니다"), lines("2024_3_6"))
    }
}
