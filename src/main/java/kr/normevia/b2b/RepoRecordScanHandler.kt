/*
 * Atomically increments a scan counter at the transaction's location. Once committed, it reads the
 * base node and passes the new count to RepoRecordScanUpdate.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

internal class RepoRecordScanHandler(private val base: DatabaseReference, private val cap: Int) : Transaction.Handler {
        override fun doTransaction(d: MutableData): Transaction.Result {
            // The database may rerun this with fresher data, so it must depend only on d.
            d.value = Repo.num(d.value) + 1
            return Transaction.success(d)
        }
        override fun onComplete(e: DatabaseError?, committed: Boolean, s: DataSnapshot?) {
            // An error or an aborted commit ends here, with no attempt to claim the base.
            if (e != null || !committed) return
            // s holds the committed value, this caller's count after its own increment.
            val mine = Repo.num(s?.value)
            base.get().addOnSuccessListener(RepoRecordScanUpdate(mine, cap, base))
        }
    }
