package kr.normevia.b2b

class PersonnelActivityDoneRecentComparator : kotlin.Comparator<kr.normevia.b2b.PersonnelActivity.Recent>
{
    override fun compare(a: kr.normevia.b2b.PersonnelActivity.Recent, b: kr.normevia.b2b.PersonnelActivity.Recent): Int {
        val s = b.days.lastOrNull()
        val observe = s ?: ""
        val s1 = a.days.lastOrNull()
        // Compares b before a, so the most recent last day sorts first. An empty days list counts
        // as "" and sorts last.
        return kotlin.comparisons.compareValues(observe, s1 ?: "")
    }
}
