package kr.normevia.b2b

import kotlin.jvm.internal.Ref

/** 회차 목록 갱신: 데이터 세대가 바뀐 때만 목록을 다시 만들고, 목록이 같으면 다시 그리기만 한다. */
class BatchRefresher(private val prevChanged: (() -> Unit)?, private val 앞세대: Ref.LongRef, private val keys: ArrayList<String>, private val ba: MainActivity.BatchAdapter) : () -> Unit {
    override fun invoke() {
        // The earlier listener always runs first, even when the version is unchanged.
        prevChanged?.invoke()
        // When the version matches, nothing is done, not even a redraw.
        if (Repo.dataVersion != 앞세대.element) {
            앞세대.element = Repo.dataVersion
            // JOONGBU 모드에는 「전체」 항목이 없다
            val now = ArrayList<String>()
            if (Repo.mode != "JOONGBU") now.add("ALL")
            now.addAll(Repo.batches())
            // An equal list only redraws, so the adapter keeps the same keys instance.
            if (now != keys) {
                keys.clear(); keys.addAll(now); ba.submit(keys)
            } // 목록이 바뀐 때만 새로 넣는다
            else ba.notifyDataSetChanged()
        }
    }
}
