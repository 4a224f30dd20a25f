/*
 * Updates one inspection record in a Realtime Database transaction, computing the quantity with fn
 * and stamping worker and time. The transaction body may run more than once, so fn should give the
 * same result on each run. Results are posted to the main thread: a failure shows a toast and
 * rebuilds, and a success copies the record into insp and rebuilds.
 */
package kr.normevia.b2b

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

internal class YeojuInspWriteHandler(private val fn: (Int) -> Int, private val old: YeojuInspActivity.Insp?, private val t: YeojuInspActivity.YItem?, private val key: String, private val who: String, private val activity: YeojuInspActivity) : Transaction.Handler {
    override fun doTransaction(d: MutableData): Transaction.Result {
        // Null when no record exists or none is cached yet
        val cur = d.value as? Map<*, *>
        var q = fn(Repo.num(cur?.get("qty")))
        if (q < 0) q = 0
        // Name and barcode prefer the stored values, then the previous record, then the item, then
        // the key or empty
        d.value = mapOf("name" to (cur?.get("name")?.toString() ?: old?.name ?: t?.name ?: key), "barcode" to (cur?.get("barcode")?.toString() ?: old?.barcode ?: t?.bc ?: ""), "qty" to q, "worker" to who, "at" to System.currentTimeMillis())
        return Transaction.success(d)
    }

    override fun onComplete(e: DatabaseError?, committed: Boolean, s: DataSnapshot?) {
        if (e != null || !committed) {
            activity.main.post {
                Toast.makeText(activity, "DC여주검수 저장 실패! ${e?.message ?: "미커밋"}", Toast.LENGTH_LONG).show()
                activity.rebuild()
            }
            return
        }
        // A commit without a map value leaves local state as it was
        val v = s?.value as? Map<*, *> ?: return
        activity.main.post {
            // Replaces insp with an updated copy instead of changing the shared map in place
            val m = HashMap(activity.insp)
            m[key] = YeojuInspActivity.Insp(Repo.num(v["qty"]), v["name"]?.toString() ?: "", v["barcode"]?.toString() ?: "", v["worker"]?.toString() ?: "", (v["at"] as? Number)?.toLong() ?: 0)
            activity.insp = m
            activity.rebuild()
        }
    }
}
