package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

class DamageMonthActivity : AppCompatActivity() {
    data class 줄(val key: String, val date: String, val name: String, val barcode: String, val boxes: Int, val price: Double,
                 val priceFrom: String, val note: String, val at: Long, val raw: Map<String, Any?>)
    class 단가표
    class 찾음(val p: Double, val b: String, val day: String)
    var 줄들: List<줄> = emptyList()
    var 받음 = false
    var 통계모드 = false
    fun dbl(v: Any?): Double = TODO(DamageActivity.TODO_ISSUE)
    fun ym(): String = TODO(DamageActivity.TODO_ISSUE)
    fun render() { TODO(DamageActivity.TODO_ISSUE) }
}

fun lookupPrice(fallback: String, itemKey: String, activity: DamageMonthActivity, entry: DamageMonthActivity.단가표): DamageMonthActivity.찾음? =
    TODO(DamageActivity.TODO_ISSUE)

fun findPriceNext(order: ArrayList<String>, activity: DamageMonthActivity, done: (DamageMonthActivity.찾음) -> Unit,
                  barcodeOnly: Ref.ObjectRef<String>, fallback: String, itemKey: String, index: Int) { TODO(DamageActivity.TODO_ISSUE) }

fun findPriceRest(done: (DamageMonthActivity.찾음) -> Unit, barcodeOnly: Ref.ObjectRef<String>, activity: DamageMonthActivity,
                  fallback: String, itemKey: String, remaining: List<String>, index: Int) { TODO(DamageActivity.TODO_ISSUE) }
