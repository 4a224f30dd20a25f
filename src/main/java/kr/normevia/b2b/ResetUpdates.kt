package kr.normevia.b2b

import com.google.android.gms.tasks.Task

// 초기화 updates 를 날짜별 재고에 한 번에 저장.
internal class ResetUpdates(
    private val updates: HashMap<String, Any?>,
) : () -> Task<Void?> {
    /**
     * All reset paths are written in one updateChildren call under the current date.
     */
    override fun invoke(): Task<Void?> = Repo.db.getReference("inventoryByDate/${Repo.dateKey}").updateChildren(updates)
}
