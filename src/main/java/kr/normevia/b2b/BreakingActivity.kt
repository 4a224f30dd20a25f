package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot

class BreakingActivity : AppCompatActivity()

fun apply(activity: BreakingActivity, s: DataSnapshot): Boolean = TODO(YeojuInspActivity.TODO_ISSUE)
