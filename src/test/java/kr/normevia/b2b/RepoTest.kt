/*
 * Exercises Repo's write paths directly against the database, with no screen. load() seeds one
 * day's inventoryByDate rows and reloads them into Repo.rows. Each test then calls a Repo method,
 * idles the looper, and compares Repo.rows with the stored values. Stored integers come back as
 * Long, which is why the expected values carry the L suffix.
 */
package kr.normevia.b2b

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Repo's inspection writes over the database: scan (CommitHandler), item split, batch worker lock, unlock retry; people list. */
@RunWith(RobolectricTestRunner::class)
class RepoTest {
    private val day = "2026_1_5"

    @Before fun setUp() {
        FirebaseDatabase.getInstance().reset()
        Repo.rows.clear(); Repo.미반영 = 0; Repo.setWorker("테스트")
    }

    private fun v(path: String) = Repo.db.getReference(path).get().result.value
    private fun row(name: String, batch: String, map: Int, ins: Int) =
        mapOf("name" to name, "batch" to batch, "mapping" to map, "inspection" to ins, "barcode" to "880")
    /** 그날 줄을 데이터베이스에 두고 Repo 가 받아 오게 한다. */
    private fun load(vararg rows: Pair<String, Any>) {
        // setValue replaces every row of the day.
        Repo.db.getReference("inventoryByDate/$day").setValue(mapOf(*rows))
        Repo.reloadDate(day) {}
        idle()
    }

    @Test fun scanRaisesInspectionInDatabase() {
        load("k1" to row("사과", "0271", 2, 0))
        val got = ArrayList<ScanResult>()
        // Batch "271" finds the row stored as "0271".
        Repo.scan("880", "271") { got.add(it) }
        idle()
        // With mapping 2, one scan leaves the row incomplete.
        assertEquals(listOf(1L, false), listOf(v("inventoryByDate/$day/k1/inspection"), v("inventoryByDate/$day/k1/completed")))
        assertEquals(1, Repo.rows["k1"]!!.inspection)
        assertEquals(0, Repo.미반영)
        assertEquals(1, got.size)
    }

    @Test fun scanOfDoneOrUnknownIsRefused() {
        load("k1" to row("사과", "0271", 1, 0))
        val got = ArrayList<ScanResult>()
        Repo.scan("880", "271") { got.add(it) }
        idle()
        // The first scan reaches mapping 1, which marks the row completed.
        assertEquals(true, v("inventoryByDate/$day/k1/completed"))
        // 다 끝난 줄: 화면의 +1 은 서버 값으로 되돌리고 실패 기록을 남긴다
        Repo.scan("880", "271") { got.add(it) }
        idle()
        assertEquals(ScanResult.Err("[검수완료] 사과\n매핑 1 / 검수 1"), got.last())
        assertEquals(1, Repo.rows["k1"]!!.inspection)
        assertEquals(1L, v("inventoryByDate/$day/k1/inspection"))
        assertEquals(1, (v("scanFail/$day") as Map<*, *>).size)
        // An unknown barcode is answered at once, before any idle.
        Repo.scan("999", "271") { got.add(it) }
        assertEquals(ScanResult.Err("목록에 없는 상품입니다\n999"), got.last())
    }

    @Test fun itemInspectionFillsBatchesInOrderRestOnLast() {
        load("k1" to row("사과", "2", 3, 0), "k2" to row("사과", "1", 2, 0))
        // Six units go first to k2, batch 1, up to its mapping of 2. The remaining 4 land on k1,
        // batch 2, beyond its mapping of 3, even though the item lists k1 first.
        Repo.setItemInspection(Item("사과", "880", listOf(Repo.rows["k1"]!!, Repo.rows["k2"]!!)), 6) {}
        idle()
        assertEquals(listOf(4L, 2L), listOf(v("inventoryByDate/$day/k1/inspection"), v("inventoryByDate/$day/k2/inspection")))
        // No unlock marker is left behind once the write is done.
        assertEquals(null, v("unlock/$day"))
    }

    @Test fun batchWorkerClaimsThenLocksAtHalfTheMapping() {
        load("k1" to row("사과", "1", 4, 0))
        // The first scan claims the batch for the worker without locking it.
        Repo.recordScan("1")
        idle()
        assertEquals(listOf("테스트", null), listOf(v("batchWorkers/1/username"), v("batchWorkers/1/locked")))
        // The second scan reaches half of the four mapped units and locks the batch.
        Repo.recordScan("1")
        idle()
        assertEquals(true, v("batchWorkers/1/locked"))
    }

    @Test fun failedWriteIsRetriedOnceThenReported() {
        // No load runs here, so the date key is set directly for the unlock path.
        Repo.dateKey = day
        var calls = 0
        val fails = ArrayList<String>()
        // The write fails every time: one retry makes two calls, and then the exception message is
        // passed to the failure callback.
        Repo.withUnlock({ calls++; Tasks.forException(Exception("막힘")) }, { fails.add(it) })
        idle()
        assertEquals(2, calls)
        assertEquals(listOf("저장하지 못했습니다\n막힘"), fails)
        assertEquals(null, v("unlock/$day"))
    }

    @Test fun peopleListDropsRemovedNames() {
        // Names are trimmed, and 이영희 is dropped because that name is listed under
        // pdaWorkersRemoved.
        Repo.db.getReference().updateChildren(mapOf("pdaWorkers" to mapOf("a" to mapOf("name" to " 김철수 "), "b" to mapOf("name" to "이영희")),
            "pdaWorkersRemoved/이영희" to true))
        var got: List<String>? = null
        Repo.loadPeople { got = it }
        idle()
        assertEquals(listOf("김철수"), got)
    }
}
