/*
 * Checks the progress-log screen's completion estimate, date header and sample list. Each sample
 * under progLog holds a time and a remaining count. The headcount comes from personnelByDate
 * rosters, and the calibration factors come from progCal.
 */
package kr.normevia.b2b

import android.content.Intent
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgLogTest {
    private fun open(day: String) =
        Robolectric.buildActivity(ProgLogActivity::class.java, Intent().putExtra("date", day)).setup().get().also { idle() }
    /**
     * Calendar months start at 0, so 2 is the third month, and d is the day within it.
     */
    private fun at(d: Int, h: Int, m: Int) = Calendar.getInstance().apply { set(2024, 2, d, h, m, 0) }.timeInMillis
    /**
     * setValue replaces the whole day, so a later call drops the earlier samples.
     */
    private fun log(day: String, d: Int, vararg p: Triple<Int, Int, Int>) = PvT.set("progLog/$day",
        p.withIndex().associate { (i, t) -> "p$i" to mapOf("at" to at(d, t.first, t.second), "rw" to t.third) })

    @Before fun setUp() { FirebaseDatabase.getInstance().reset() }

    @Test fun estimateFromRowsSkipsLunchAndShowsDayHeadcount() {
        log("2024_3_5", 5, Triple(10, 0, 100), Triple(11, 0, 70))
        // 가 appears twice but counts once, giving 2명.
        PvT.set("personnelByDate/2024_3_5/rows", PvT.rows("가", "나", "가"))
        val a = open("2024_3_5")
        // 60분에 30 → 남은 70은 140분, 쉬는 70분을 넘겨 14:30
        assertEquals("예상 완료 14:30 · 남은 70", a.예상.text.toString())
        assertEquals(Ui.날짜글("2024_3_5") + " · 인원 2명(명단)", a.날짜.text.toString())
        // The newest sample comes first.
        assertEquals(listOf("11:00   남은 70", "10:00   남은 100"), PvT.texts(a.list))
    }

    @Test fun calibrationStretchesEstimateAndMondayTakesSaturdayRoster() {
        log("2024_3_4", 4, Triple(10, 0, 100), Triple(11, 0, 70))
        PvT.set("progCal", mapOf("2024_3_1" to mapOf("k" to 1.5), "2024_3_2" to mapOf("k" to 1.2),
            "2024_3_3" to mapOf("k" to 2.0), "2024_3_4" to mapOf("k" to 0.5)))
        // The open day has no roster, so the three names come from this earlier day.
        PvT.set("personnelByDate/2024_3_2/rows", PvT.rows("가", "나", "다"))
        val a = open("2024_3_4")
        // 15:40 is 280 minutes after 11:00: the 140 minutes at the measured rate stretched by 1.5,
        // plus the 70-minute break.
        assertEquals("예상 완료 15:40 · 남은 70", a.예상.text.toString())
        assertEquals(Ui.날짜글("2024_3_4") + " · 인원 3명(명단)", a.날짜.text.toString())
        log("2024_3_4", 4, Triple(9, 0, 50), Triple(10, 0, 40), Triple(11, 0, 60))
        idle()
        // The last two samples rise from 40 to 60, so no finish time can be given.
        assertEquals("예상 완료: 남은 양이 줄지 않습니다", a.예상.text.toString())
    }
}
