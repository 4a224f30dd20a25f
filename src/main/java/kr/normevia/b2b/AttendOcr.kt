package kr.normevia.b2b

/** 출근 기록(들어온·나간 시각)을 조와 연장 분으로 읽는다. */
object AttendOcr {
    // "9:05", "09:05" → 그 날의 분. 읽을 수 없으면 null
    private fun 분(t: String): Int? = Regex("(\\d{1,2}):(\\d{2})").find(t)?.destructured?.let { (h, m) -> h.toInt() * 60 + m.toInt() }

    /** 0 주간(12시 전 출근) · 1 석간(12시 뒤 출근) · 2 출근 시각 없음. */
    fun 조(name: String, inTime: String, dayKey: String): Int {
        val m = 분(inTime) ?: return 2
        return if (m < 12 * 60) 0 else 1
    }

    /** 출근에서 9시간(쉬는 시간 포함 근무) 뒤를 넘긴 분; 시각을 못 읽으면 null. */
    fun 연장분(inTime: String, outTime: String): Int? {
        val a = 분(inTime) ?: return null
        val b = 분(outTime) ?: return null
        return maxOf(0, b - (a + 9 * 60))
    }

    /** 기록이 없는 사람의 출근 시각 — 주간 시작. */
    fun 기본출근(name: String, dayKey: String): String = "09:00"
}
