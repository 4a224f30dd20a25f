package kr.normevia.b2b

object AttendOcr {
    fun 조(name: String, inTime: String, dayKey: String): Int = TODO(PersonnelActivity.TODO_ISSUE)
    fun 연장분(inTime: String, outTime: String): Int? = TODO(PersonnelActivity.TODO_ISSUE)
    fun 기본출근(name: String, dayKey: String): String = TODO(PersonnelActivity.TODO_ISSUE)
}
