package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot

internal class RepoRefreshRowsHandler(private val generation: Long, private val key: String, private val onDone: () -> Unit) : (DataSnapshot) -> Unit {
            override fun invoke(s: DataSnapshot) {
                // 그 사이 세대가 바뀌었거나 날짜가 바뀌었으면 남의 자료를 지우지 않는다
                if (Repo.지난세대(generation) || Repo.dateKey != key) {
                    // onDone still runs so the caller is not left waiting.
                    onDone(); return
                }
            val 살아있음 = hashSetOf<String>()
            // Every key in the snapshot is kept alive and upserted.
            for (c in s.children) { c.key?.let { 살아있음.add(it) }; Repo.upsert(c) }
            // Keys are copied first because remove changes rows during the loop.
            for (k in Repo.rows.keys.toList()) if (k !in 살아있음) Repo.remove(k)
            Repo.invReady = true
            // ✅ 실물조사 상태(invReady)도 바뀌므로 UI를 함께 깨운다
            Repo.notifyChanged()
            onDone()
            }
        }
