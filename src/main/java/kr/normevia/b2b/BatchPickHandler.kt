package kr.normevia.b2b

import androidx.appcompat.app.AlertDialog

// 회차를 고르면 창을 닫고 그 회차로 바꾼다.
class BatchPickHandler(private val dialog: AlertDialog, private val activity: MainActivity) : (String) -> Unit {
    /**
     * The dialog closes before the batch changes, so the switch happens with the picker already
     * gone.
     */
    override fun invoke(b: String) {
        dialog.dismiss()
        activity.selectBatch(b)
    }
}
