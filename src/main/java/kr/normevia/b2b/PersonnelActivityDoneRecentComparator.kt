package kr.normevia.b2b

class PersonnelActivityDoneRecentComparator : kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
{
    override fun compare(a: kr.normevia.b2b.PersonnelActivity.Recent, b: kr.normevia.b2b.PersonnelActivity.Recent): Int {
        val s = b.days.lastOrNull()
        val observe = s ?: ""
        val s1 = a.days.lastOrNull()
        // Compares b before a by date, so the most recent last day sorts first. An empty days list
        // counts as "" and sorts last.
        return kotlin.comparisons.compareValues(FloorRepo.날짜순(observe), FloorRepo.날짜순(s1 ?: ""))
    }
}
