/*
 * Checks the volume table for today's key: one row for the day and one 합계 row. The cells come from
 * breakingByDate order counts, inventoryByDate shipping, rosters and opsByDate, and a separate
 * line shows the month's damage. Because the day is today's key, the damage month is also built
 * from the current clock.
 */
package kr.normevia.b2b

import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeTest {
    private val day = FloorRepo.todayKey()
    private fun open() = Robolectric.buildActivity(VolumeActivity::class.java).setup().get().also { idle() }
    /** 표의 줄들(칸 글) — 오늘 줄과 합계 줄. */
    private fun table(a: VolumeActivity) = (0 until a.list.childCount).map { PvT.texts(a.list.getChildAt(it)) }
    /**
     * single fails unless exactly one row starts with the day's label.
     */
    private fun row(a: VolumeActivity) = table(a).single { it[0].startsWith(Ui.날짜글(day)) }

    @Before fun setUp() {
        FirebaseDatabase.getInstance().reset()
        PvT.set("breakingByDate/$day", mapOf("b1" to mapOf("orderCount" to 3), "b2" to mapOf("orderCount" to 4)))
        // Row h, whose values are column titles, adds nothing: shipping sums 5 + 6 = 11, beside 3
        // + 4 = 7 orders.
        PvT.set("inventoryByDate/$day", mapOf("h" to mapOf("name" to "상품코드명", "batch" to "배차번호", "shipping" to 9),
            "r1" to mapOf("name" to "사과", "shipping" to 5), "r2" to mapOf("name" to "배", "shipping" to 6)))
    }

    @Test fun tableSumsTheDayWithShiftsAndOvertime() {
        PvT.set("personnelByDate/$day/rows", mapOf("1" to mapOf("name" to "가", "in" to "08:50", "out" to "19:00"),
            "2" to mapOf("name" to "나", "in" to "13:00", "out" to "22:00"), "3" to mapOf("name" to "다")))
        val c = Calendar.getInstance()
        // The month key is year_MM with a two-digit month, and 3 boxes at 1500 make the 4,500원
        // expected.
        PvT.set("damageMonth/%d_%02d".format(c[Calendar.YEAR], c[Calendar.MONTH] + 1), mapOf("d1" to mapOf("boxes" to 3, "price" to 1500.0)))
        val a = open()
        assertEquals(listOf(Ui.날짜글(day) + "기", "7", "11", "2", "1", "1", "1", "70"), row(a))
        // With only one day of data, the total row repeats the day's numbers.
        assertEquals(listOf("합계", "7", "11", "2", "1", "1", "1", "70"), table(a).last())
        assertEquals("이달 파손 4,500원 · 날을 누르면 수기 인원", a.안내.text.toString())
    }

    @Test fun emptyDayCountsPrevRosterUntilHandCountIsSaved() {
        // The blank third name is not counted, which gives 2.
        PvT.set("personnelByDate/${FloorRepo.prevWorkKey(day)}/rows", PvT.rows("가", "나", " "))
        val a = open()
        assertEquals(listOf(Ui.날짜글(day) + "명", "7", "11", "2", "2", "0", "0", "0"), row(a))
        (0 until a.list.childCount).map { a.list.getChildAt(it) }.first { PvT.texts(it) == row(a) }.performClick()
        // Clicking the day's row opens the hand-count dialog, whose three fields become opsDay,
        // opsEve and opsOtMin.
        PvT.edits(PvT.dlg().window!!.decorView).zip(listOf("3", "2", "30")).forEach { (e, t) -> e.setText(t) }
        PvT.ok()
        assertEquals(mapOf("opsDay" to 3, "opsEve" to 2, "opsOtMin" to 30), (PvT.v("opsByDate/$day") as Map<*, *>).mapValues { Repo.num(it.value) })
        // The label's last letter changes with the source of the counts, here after the hand count
        // is saved.
        assertEquals(listOf(Ui.날짜글(day) + "수", "7", "11", "2", "3", "2", "0", "30"), row(a))
    }
}
