/*
 * Writes the picked person map into row i of the current date's personnel list.
 */
package kr.normevia.b2b

/** 선택한 인원을 해당 날짜의 행에 저장하고, 필요하면 인원 수를 늘린다. */
internal class PersonnelNamePickCallback(
    private val activity: PersonnelActivity, private val i: Int
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(m: MutableMap<String, Any?>) {
        val n2 = (m["name"]?.toString() ?: "").trim()
        // A blank name writes nothing.
        if (n2.isEmpty()) return
        m["phone"] = activity.phoneFmt(m["phone"]?.toString() ?: "")
        Repo.db.getReference("personnelByDate/${activity.date}/rows/$i").setValue(m)
        // The stored count is raised only when i exceeds it. For example, with count 3 and i 5,
        // count becomes 5; with i 2 it stays 3.
        if (i > activity.count) Repo.db.getReference("personnelByDate/${activity.date}/count").setValue(i)
    }
}
