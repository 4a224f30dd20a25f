/*
 * Listens to an EditText and, after each edit, passes everything it captured to openFormRefresh.
 * alloc and company are mutable Ref holders, so any value openFormRefresh stores in them is seen
 * by every other object given the same Ref, such as OpenFormSendAction, which reads alloc.element
 * when sending.
 */
package kr.normevia.b2b

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class OpenFormBoxWatcher(private val et: EditText,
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
         * Runs once the edit is applied, so the refresh sees the new text. The Editable s is not
         * used; the captured fields are passed instead.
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
         * Nothing happens before or during an edit; the refresh waits for afterTextChanged.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
