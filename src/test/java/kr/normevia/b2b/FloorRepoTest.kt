/*
 * Checks that FloorRepo.load copies one date key's floor nodes from Repo.db into FloorRepo's
 * public fields, reports completion through its callback, keeps following later changes for that
 * key, and lets a newer load win over an older one still pending. seed writes every node a test
 * needs under one key in a single updateChildren. setUp resets the database and clears FloorRepo
 * and Repo state, so no earlier test's date or rows leak in. The other tests trace how
 * syncDestInsp spreads inspection counts over destinations, and how date keys are built and
 * stepped back.
 */
package kr.normevia.b2b

import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FloorRepoTest {
    private val db get() = Repo.db

    @Before fun setUp() {
        db.reset(); idle() // Repo.init의 줄 받기가 먼저 끝나게
        // 표시날짜 and rows are cleared so each test's assertions see only what its own loads set.
        FloorRepo.표시날짜 = ""; FloorRepo.rows.clear()
        Repo.rows.clear(); Repo.invReady = true
    }

    private fun member(name: String, batch: String) = mapOf("name" to name, "batch" to batch)
    /**
     * The padded product name and the lower-case path check normalisation: the Brk assertion in
     * the first test expects load to turn " 사과 " into "사과" and "dc" into "DC".
     */
    private fun brk(dest: String, n: Int) = mapOf("dest" to dest, "prodName" to " 사과 ", "barcode" to "880", "orderCount" to n, "path" to "dc")
    /**
     * Writes all six nodes for one key in a single update: one ready flag (batch 0271, 가게A), one
     * destination inspection count for row r1 and one stock mark k1, which the assertions read
     * back.
     */
    private fun seed(key: String, members: Map<String, Any>, brk: Map<String, Any>) = db.getReference().updateChildren(mapOf(
        "floorMode/$key" to "insp", "readyByDate/$key/0271/가게A" to true, "memberByDate/$key" to members,
        "breakingByDate/$key" to brk, "destInspByDate/$key/r1/가게A" to 2, "stockMarks/$key/k1" to 2))

    @Test fun dayLoadFillsFloorDataAndCallsDoneOnce() {
        // m1 checks name cleanup: "[B2B] 가게 A" is expected to become key 가게A and display name 가게
        // A, with batch "0271" kept as 271. m2's batch is not a number, and m2 must not appear in
        // members.
        seed("2024_3_5", mapOf("m1" to member("[B2B] 가게 A", "0271") + ("code" to "C1"), "m2" to member("이름없음", "배차")),
            mapOf("b1" to brk("가게 A", 3)))
        Repo.rows["r1"] = Row("r1", "사과", "0271", shipping = 5, mapping = 4, inspection = 1, barcode = "880")
        val calls = ArrayList<Throwable?>()
        // Every callback argument is recorded, so a list of exactly one null proves that done ran
        // once and without an error.
        FloorRepo.load("2024_3_5") { calls.add(it) }
        idle()
        assertEquals(listOf<Throwable?>(null), calls)
        assertEquals("insp", FloorRepo.mode)
        assertEquals(mapOf("가게A" to FloorRepo.Member("가게A", "가게 A", "C1", 271, false)), FloorRepo.members)
        assertEquals(listOf(FloorRepo.Brk("가게 A", "사과", "880", 3, "", "DC", "")), FloorRepo.brk)
        // Ready flags are keyed by the batch as stored, joined to the destination key by a bar.
        assertEquals(mapOf("0271|가게A" to true), FloorRepo.ready)
        assertEquals(mapOf("k1" to 2), FloorRepo.marks)
        assertEquals(mapOf("가게A" to 2), FloorRepo.destInsp["r1"])
        assertEquals(FloorRepo.Row("r1", "사과", "880", "0271", 5, 4, 1), FloorRepo.rows["r1"])
        // 표시 날짜의 대량·도크가 바뀌면 따라온다; 출고준비를 끄면 다시 읽은 표에서 빠진다
        db.getReference("stockMarks/2024_3_5/k2").setValue(1)
        FloorRepo.setReady("0271", "가게A", false)
        FloorRepo.reloadReady { calls.add(null) }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(mapOf("k1" to 2, "k2" to 1), FloorRepo.marks)
        assertEquals(emptyMap<String, Boolean>(), FloorRepo.ready)
        // Two calls means the first load's done ran only once, even after the later change, and
        // reloadReady's callback added the second.
        assertEquals(2, calls.size)
    }

    @Test fun newerLoadDropsOlderResults() {
        seed("2024_3_5", mapOf("m1" to member("가게 A", "1")), mapOf("b1" to brk("가게 A", 1)))
        seed("2024_3_6", mapOf("m1" to member("가게 B", "2")), mapOf("b1" to brk("가게 B", 2)))
        var old = 0; var new = 0
        // Both loads start before the looper runs, so the earlier one is still pending when the
        // later one begins. Its callback must never run, and its data must not replace the later
        // key's.
        FloorRepo.load("2024_3_5") { old++ }
        FloorRepo.load("2024_3_6") { new++ }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(0 to 1, old to new)
        assertEquals(setOf("가게B"), FloorRepo.members.keys)
        assertEquals(listOf("가게 B"), FloorRepo.brk.map { it.dest })
        // brkFor and 표시날짜 both record the key of the load that won.
        assertEquals("2024_3_6", FloorRepo.brkFor)
        assertEquals("2024_3_6", FloorRepo.표시날짜)
    }

    @Test fun syncDestInspSpreadsPlusAndMinusOverDestinations() {
        seed("2024_3_5", mapOf("m1" to member("가게 A", "0271"), "m2" to member("가게 B", "271"), "m3" to member("가게 C", "3")),
            mapOf("b1" to brk("가게 A", 2), "b2" to brk("가게 B", 2), "b3" to brk("가게 C", 5)))
        // seed puts a count for 가게A under r1; removing it makes the spreading below start from an
        // empty map.
        db.getReference("destInspByDate/2024_3_5/r1").removeValue()
        FloorRepo.load("2024_3_5") {}
        idle()
        // Mapping 10 and inspection 0 keep the mapping cap out of play until the copy with mapping
        // 4.
        val row = FloorRepo.Row("r1", "사과", "880", "0271", 10, 10, 0)
        // Runs one syncDestInsp step for row r1 with change d and an optional chosen destination,
        // then waits for the write. It asserts that the in-memory destInsp equals what the
        // database holds before returning it.
        fun sync(r: FloorRepo.Row, d: Int, dest: String? = null): Any? {
            FloorRepo.syncDestInsp("r1", r, d, dest); idle()
            val saved = db.getReference("destInspByDate/2024_3_5/r1").get().result.value as Map<*, *>?
            assertEquals(saved?.mapValues { Repo.num(it.value) }, FloorRepo.destInsp["r1"])
            return FloorRepo.destInsp["r1"]
        }
        // +N: 할당(같은 배치의 속보 주문수)보다 적은 앞 배송처부터; 다른 배치(가게C)는 빠진다
        assertEquals(mapOf("가게A" to 2, "가게B" to 1), sync(row, 3))
        // -N: 뒤 배송처부터, 0이 된 곳은 지운다
        assertEquals(mapOf("가게A" to 1), sync(row, -2))
        // 다 차면 첫 배송처에 몰고, 합계는 매핑(4)을 넘지 않게 뒤에서 줄인다
        assertEquals(mapOf("가게A" to 4), sync(row.copy(mapping = 4), 6))
        // 배송처를 고른 스캔은 그 배송처에만
        assertEquals(mapOf("가게A" to 4, "가게C" to 1), sync(row, 1, "가게C"))
    }

    @Test fun dateKeysSkipSundayBackToPreviousWorkDay() {
        // Calendar months start at 0, so month index 2 gives 3 in the key, which has no zero
        // padding.
        assertEquals("2024_3_5", FloorRepo.keyOf(Calendar.getInstance().apply { set(2024, 2, 5) }))
        // From a Monday key the previous work day skips Sunday back to Saturday. From the first of
        // a month it rolls back to the last day of the month before, here a leap day.
        assertEquals("2024_3_2", FloorRepo.prevWorkKey("2024_3_4"))
        assertEquals("2024_2_29", FloorRepo.prevWorkKey("2024_3_1"))
    }
}
