package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

class VolumeActivity : AppCompatActivity() {
    class Day(val key: String) { var 수주 = 0; var 수석 = 0; var 수연 = 0 }
    val days = ArrayList<Day>()
    var gen = 0
    var 파손합 = 0.0
    fun draw() { TODO(PersonnelActivity.TODO_ISSUE) }
    companion object {
        fun 받기시작다음settle(order: Ref.IntRef, ship: Ref.IntRef, g: Int, activity: VolumeActivity, 줄수: Ref.IntRef, dy: Day,
                          오늘: String, 할것: ArrayDeque<Day>) { TODO(PersonnelActivity.TODO_ISSUE) }
        fun 인원받기다음58끝(g: Int, activity: VolumeActivity, dy: Day, 할것: ArrayDeque<Day>, a: Int, b: Int, c: Int, src: String,
                       ot: Int = 0) { TODO(PersonnelActivity.TODO_ISSUE) }
    }
}
