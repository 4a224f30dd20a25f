package kr.normevia.b2b

/** 합계 값 — 배송·매핑·검수·차이·delivery(기본 0). */
data class Totals(val shipping: Int, val mapping: Int, val inspection: Int, val diff: Int, val delivery: Int = 0)
