package kr.normevia.b2b

// 진행률 계산(남은 분): 9시 전은 세지 않고, 12시20분~13시30분(쉬는 시간)에는 시간이 가지 않는다.
object 진행계산 {

    // 그 날에서의 분(9시 = 540)
    fun 그날분(ms: Long): Double {
        val c = java.util.Calendar.getInstance().apply { timeInMillis = ms }
        // Seconds make this fractional, so minutes between points are not truncated.
        return c[java.util.Calendar.HOUR_OF_DAY] * 60 + c[java.util.Calendar.MINUTE] + c[java.util.Calendar.SECOND] / 60.0
    }
    const val 작업시작 = 9 * 60.0   // 9시 — 그 전은 안 센다
    const val 쉬는시작 = 12 * 60 + 20.0
    const val 쉬는끝 = 13 * 60 + 30.0
    const val 세시 = 15 * 60.0       // 15시 — 이 뒤의 점은 앞 점들과 따로 묶는다

    // t1→t2 사이의 '일한 분' — 9시 뒤만 센다. 12시20분~13시30분 구간은 시간이 안 간다.
    fun 일한분(t1: Long, t2: Long): Double {
        val a = maxOf(그날분(t1), 작업시작)
        val b = maxOf(그날분(t2), 작업시작)
        // Overlap of [a, b] with the break window; e.g. a=12:00, b=14:00 gives 120 − 70 = 50
        // worked minutes.
        val 점심 = maxOf(0.0, minOf(b, 쉬는끝) - maxOf(a, 쉬는시작))
        return (b - a) - 점심
    }
    fun 분글(m: Double): String = String.format("%02d:%02d", (m / 60).toInt(), (m % 60).toInt())

    // 읽은 점들을 시각순 '자료 점'으로 — 남은 양이 음수인 점은 버리고,
    //   같은 시간대(15시 앞/뒤)에서 앞 점과 같은 갱신(up이 있으면 up, 없으면 sig와 rw)이면 건너뛴다.
    //   up이 있으면 at과 up 중 이른 시각을 점의 시각으로 쓴다.
    private class 자료(val at: Long, val rw: Int, val up: Long, val sig: Int, val 뒤: Boolean)
    private fun 자료점(모두: List<점>): List<자료> {
        val out = ArrayList<자료>()
        for (p in 모두.filter { it.rw >= 0 }.sortedBy { it.at }) {
            val 앞 = out.lastOrNull()
            val 뒤 = 그날분(p.at) >= 세시
            // The up comparison is used when either point has up, so a point with up never matches
            // one without.
            val 같음 = 앞 != null && 앞.뒤 == 뒤 && (
                if (p.up > 0 || 앞.up > 0) p.up == 앞.up
                else p.sig == 앞.sig && p.rw == 앞.rw)
            if (!같음) out.add(자료(
                if (p.up > 0) minOf(p.up, p.at) else p.at,
                p.rw, p.up, p.sig, 뒤))
        }
        return out
    }

    class 점(val at: Long, val rw: Int, val up: Long = 0, val sig: Int = 0)
    // 자료점들로 '일한 분당 진행'을 재서 남은 분을 예상한다.
    class 결과(val 분: Double, val at: Long, val rw: Int)
    fun 계산(모두: List<점>): 결과? {
        val 전부 = 자료점(모두)
        val 끝 = 전부.lastOrNull() ?: return null
        // 끝 점과 같은 시간대(15시 앞/뒤)의 줄 안에서만 재본다.
        val 같은뒤 = 전부.filter { it.뒤 == 끝.뒤 }
        속도(같은뒤, 끝)?.let { v ->   // 0 이하(정체/후퇴)면 -1
            return 결과(if (v <= 0) -1.0 else 끝.rw / v, 끝.at, 끝.rw) }
        // 같은 시간대로 못 재고 끝이 15시 뒤면, 15시 앞 줄의 속도로 다시 잰다.
        if (끝.뒤) {
            val 전일 = 전부.filter { !it.뒤 }
            if (전일.isNotEmpty()) 속도(전일, 전일.last())?.let { v ->
                return 결과(if (v <= 0) -1.0 else 끝.rw / v, 끝.at, 끝.rw) }
        }
        return null
    }

    // 끝 점까지의 '일한 분당 진행 속도' — 기준점이 없거나 구간이 10분 미만이면 null
    private fun 속도(줄: List<자료>, 끝: 자료): Double? {
        // 기준점: 끝에서 일한 분이 20분 이상인 점 중 180분 안의 가장 이른 점(없으면 20분 이상인 가장 늦은 점).
        var i = 줄.size - 1
        var 넘김 = -1
        while (i >= 0) {
            val 일분 = 일한분(줄[i].at, 끝.at)
            if (일분 < 20) { i--; continue }
            // Walking backward, the base keeps moving earlier while within 180 worked minutes; the
            // first point past 180 is taken only when nothing qualified, then the loop stops.
            if (넘김 < 0 || 일분 <= 180) 넘김 = i
            if (일분 > 180) break
            i--
        }
        if (넘김 < 0)
            return null
        // 앞의 점들이 모두 기준보다 높지 않으면, 남은 양이 줄지 않는 동안 기준을 뒤로 민다.
        if ((0 until 넘김).all { 줄[it].rw <= 줄[넘김].rw })
            // Moving the base forward over non-decreasing points skips a plateau or rise, so the
            // rate is measured from where the remaining amount starts to fall.
            while (넘김 + 1 < 줄.size && 줄[넘김 + 1].rw >= 줄[넘김].rw) 넘김++
        val 기준 = 넘김
        val 구간 = 일한분(줄[기준].at, 끝.at)
        if (구간 < 10) return null
        return (줄[기준].rw - 끝.rw).toDouble() / 구간
    }

    // 예상 완료 시각의 '분(그 날에서의)' — 12:20~13:30(쉬는 시간) 안이면 13:30부터 세고, 쉬는 시간을 넘기면 그 길이만큼 밀어낸다.
    fun 끝분(at: Long, 분: Double): Double? {
        var t = 그날분(at)
        if (t in 쉬는시작..쉬는끝) t = 쉬는끝
        var e = t + 분
        // Only a finish that starts before the break and crosses it is pushed; e.g. 11:50 + 60
        // becomes 13:20.
        if (t < 쉬는시작 && e > 쉬는시작) e += (쉬는끝 - 쉬는시작)
        // A finish at or past midnight cannot be expressed as a minute of the same day.
        return if (e >= 24 * 60) null else e
    }

    // 보정 비율: progCal의 최근 8개 중 오늘을 뺀 양수 k 값(최대 7개)의 중앙값을 0.6~1.8로 제한, 3개 미만이면 1.
    fun 보정읽기(오늘: String, cb: (Double) -> Unit) {
        Repo.db.getReference("progCal").orderByKey().limitToLast(8).get()
            .addOnSuccessListener { s ->
                val ks = s.children.filter { it.key != 오늘 }
                    .mapNotNull { (it.child("k").value as? Number)?.toDouble() }
                    .filter { it > 0 }.takeLast(7).sorted()
                // With the list sorted, index size/2 picks the upper middle for an even count;
                // fewer than 3 values means no correction.
                cb(if (ks.size < 3) 1.0 else ks[ks.size / 2].coerceIn(0.6, 1.8))
            }
            .addOnFailureListener { cb(1.0) }   // 읽지 못하면 보정 없이
    }
}
