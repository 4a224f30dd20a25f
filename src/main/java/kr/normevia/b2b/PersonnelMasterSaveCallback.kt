/*
 * Given a filled-in person map, it formats the phone and writes the whole map to masterPeople,
 * replacing any record already stored at that key.
 */
package kr.normevia.b2b

/** 이름과 전화번호로 키를 만들어 마스터 인원에 저장한다. */
internal class PersonnelMasterSaveCallback(private val activity: PersonnelActivity) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(m: MutableMap<String, Any?>) {
        // A blank or missing name stops the save and writes nothing.
        val nm = (m["name"]?.toString() ?: "").trim(); if (nm.isEmpty()) return
        val p = activity.phoneFmt(m["phone"]?.toString() ?: ""); m["phone"] = p
        // Firebase keys cannot contain . # $ [ ] or /, so these become _. For example, name "Kim"
        // with phone "010-1234" gives the key Kim_010-1234.
        val key = (if (p.isNotEmpty()) "${nm}_${p}" else nm).replace(Regex("[.#$\\[\\]/]"), "_")
        Repo.db.getReference("masterPeople/$key").setValue(m)
    }
}
