package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import java.util.Calendar

class ProgLogActivity : AppCompatActivity() {
    class 줄(val at: Long)
    val cal: Calendar = Calendar.getInstance()
    var 인원 = 0
    var 인원출처 = ""
    fun render() { TODO(PersonnelActivity.TODO_ISSUE) }
}

fun 이름수(s: DataSnapshot): Int = TODO(PersonnelActivity.TODO_ISSUE)
