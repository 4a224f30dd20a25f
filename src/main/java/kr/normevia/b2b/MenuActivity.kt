package kr.normevia.b2b

import androidx.appcompat.app.AppCompatActivity

class MenuActivity : AppCompatActivity()
