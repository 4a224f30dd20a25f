package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity

class BatchDetailActivity : AppCompatActivity() {
    fun render() { TODO(ListActivity.TODO_ISSUE) }
}
