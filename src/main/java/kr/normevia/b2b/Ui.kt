package kr.normevia.b2b

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import android.widget.TextView
import java.util.Calendar

/**
 * 화면 공통 색 팔레트와 날짜 안내·탭 칠하기 도우미.
 */
object Ui {
  // 색 팔레트(ARGB)
  const val PRIMARY = 0xFF2563EB.toInt()
  const val PRIMARY_SOFT = 0xFFBFDBFE.toInt()
  const val PRIMARY_DARK = 0xFF1D4ED8.toInt()

  const val TEXT = 0xFF334155.toInt()
  const val MUTED = 0xFF64748B.toInt()
  const val FAINT = 0xFF94A3B8.toInt()
  const val INK = 0xFF0F172A.toInt()

  const val LINE = 0xFFE2E8F0.toInt()
  const val LINE_DARK = 0xFFCBD5E1.toInt()
  const val BG = 0xFFF1F5F9.toInt()

  /** "yyyy_M_d" 키를 "M/d(요일)"로. 풀 수 없으면 '_'만 '/'로 바꾼다. */
  fun 날짜글(key: String): String = runCatching {
    // A key with fewer than three parts or non-numeric parts throws here. runCatching then falls
    // back to swapping '_' for '/'.
    val p = key.split("_")
    // Calendar months are 0-based, hence the -1. For example, "2024_3_5" becomes 3/5 with its
    // weekday.
    val c = Calendar.getInstance().apply {
      set(p[0].toInt(), p[1].toInt() - 1, p[2].toInt())
    }
    "%d/%d(%s)".format(
      p[1].toInt(),
      p[2].toInt(),
      arrayOf("일", "월", "화", "수", "목", "금", "토")[c.get(Calendar.DAY_OF_WEEK) - 1]
    )
  }.getOrDefault(key.replace("_", "/"))

  /** 작업 날짜 안내 — 오늘이 아니면 경고 문구·색·굵게. */
  fun 날짜안내(tv: TextView, 설명: String) {
    // When no date has been picked, today is used, so the notice shows as today.
    val k = FloorRepo.dateKey.ifEmpty { FloorRepo.todayKey() }
    val 오늘 = k == FloorRepo.todayKey()
    tv.text = (if (오늘) "📅 " else "⚠ 오늘 아님 · ") + 날짜글(k) + " · " + 설명
    tv.setTextColor(if (오늘) PRIMARY_SOFT else 0xFFFDE047.toInt())
    if (!오늘) {
      tv.setTypeface(null, Typeface.BOLD)
    } else tv.setTypeface(null, Typeface.NORMAL)
  }

  /** 탭 단추 칠하기 — 켜진 탭은 파랑 바탕·흰 글씨, 나머지는 흰 바탕·테두리. */
  fun paintTabs(d: Float, btns: List<Button>, isOn: (Int) -> Boolean) {
    btns.forEachIndexed { i, b ->
      val on = isOn(i)
      b.background = GradientDrawable().apply {
        setColor(if (on) PRIMARY else Color.WHITE)
        cornerRadius = 10 * d
        setStroke((1 * d).toInt(), if (on) PRIMARY else LINE)
      }
      b.setTextColor(if (on) Color.WHITE else INK)
    }
  }
}
