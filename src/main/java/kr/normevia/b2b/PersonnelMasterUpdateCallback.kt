/*
 * Takes an edited person map, formats its phone and merges it into the existing masterPeople
 * record under that entry's unchanged key.
 */
package kr.normevia.b2b

/** 기존 마스터 인원 항목을 갱신한다. */
internal class PersonnelMasterUpdateCallback(
    private val activity: PersonnelActivity,
    private val entry: kotlin.collections.MutableMap.MutableEntry<String, kotlin.collections.MutableMap<String, Any?>>
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(m: MutableMap<String, Any?>) {
        m["phone"] = activity.phoneFmt(m["phone"]?.toString() ?: "")
        // updateChildren changes only the fields present in m and leaves the other stored fields
        // as they are.
        Repo.db.getReference("masterPeople/${entry.key}").updateChildren(m)
    }
}
