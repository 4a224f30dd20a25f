/*
 * Recomputes the open-form state after each edit of the watched EditText by handing its captured
 * views, rows and shared Ref holders to openFormRefresh. It passes the same argument list as
 * OpenFormBoxWatcher, so an edit in either field leads to the same refresh.
 */
package kr.normevia.b2b

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * alloc and company are Ref holders, so changes made through them are visible to any other object
 * holding the same Ref.
 */
class OpenFormCompanyWatcher(private val et: EditText,
                                         private val alloc: Ref.ObjectRef<List<Pair<FloorRepo.Row, Int>>>,
                                         private val activity: MissingActivity,
                                         private val rows: List<FloorRepo.Row>,
                                         private val company: Ref.ObjectRef<String>,
                                         private val compEt: EditText,
                                         private val preview: TextView,
                                         private val rt: String,
                                         private val first: FloorRepo.Row,
                                         ) : TextWatcher {
        /**
         * Called after the text has changed; s is ignored, and the refresh works from the captured
         * fields.
         */
        override fun afterTextChanged(s: Editable?) {
            openFormRefresh(
                et,
                alloc,
                activity,
                rows,
                company,
                compEt,
                preview,
                rt,
                first
            )
        }

        /**
         * This method and onTextChanged do no work, so a refresh happens only once per edit.
         */
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
