package kr.normevia.b2b

import kotlin.Triple

// 바코드 기본 목록 한 줄 — '#' 주석 줄 제외, 탭 구분 3열.
internal object YeojuBcBaseLine : (String) -> Unit {
    override fun invoke(l: String) {
        // Lines starting with '#' are comments.
        if (l.startsWith("#")) return
        val p = l.split("\t")
        // Lines with fewer than three columns are ignored silently. Extra columns are dropped.
        if (p.size >= 3) Repo.yeojuBcBase.add(Triple(p[0].trim(), p[1].trim(), p[2].trim()))
    }
}
