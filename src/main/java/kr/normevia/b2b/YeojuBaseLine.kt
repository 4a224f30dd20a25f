package kr.normevia.b2b

// 기본 목록 한 줄 — 공백 제거·소문자로 yeojuBase 에 추가.
internal object YeojuBaseLine : (String) -> Unit {
    override fun invoke(l: String) {
        // Lines are normalized to match how names are compared, and blank lines are skipped.
        val t = l.trim().lowercase(); if (t.isNotEmpty()) Repo.yeojuBase.add(t)
    }
}
