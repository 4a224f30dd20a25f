package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** 여주 일자 자료 실시간 — 바코드, 이름, 수량표를 모아 Repo 에 반영 */
internal class WatchYeojuDayListener(private val key: String) : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        if (Repo.dateKey != key) return   // 그 사이 날짜가 바뀌었으면 무시
        // 자료가 없어도 받았다는 표시
        Repo.여주일받음 = true
        // items 를 한 번 돌며 바코드, 수량표, 이름표([B2B] 제거)를 함께 모음
        val bcs = HashSet<String>()
        val nms = HashSet<String>()
        val qty = HashMap<String, Any?>()
        s.child("items").children.forEach { c ->
            c.key?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let {
                bcs.add(it)
                qty[it] = Repo.num(c.child("qty").value)
            }
            c.child("name").value?.toString()
                ?.replace("[B2B]", "")?.trim()?.lowercase()
                ?.takeIf { it.isNotEmpty() }?.let(nms::add)
        }
        // All four fields become null together when no barcode exists.
        Repo.여주일 = if (bcs.isNotEmpty()) s.value as? Map<*, *> else null
        Repo.여주일바코드 = if (bcs.isEmpty()) null else bcs
        Repo.여주일이름 = if (bcs.isEmpty()) null else nms
        Repo.여주일수량표 = if (bcs.isEmpty()) null else qty   // 바코드가 없으면 null
        // Bumping the generation tells consumers the day data was replaced.
        Repo.자료세대++
        Repo.notifyChanged()
    }
    override fun onCancelled(e: DatabaseError) {}
}
