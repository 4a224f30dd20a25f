package kr.normevia.b2b

import android.app.Application

/** 앱 시작 시 [Repo], 푸시 채널, 스캐너를 1회 초기화. */
class App : Application() {
    /**
     * Runs once per process; each step is isolated so a failure does not skip the later ones.
     */
    override fun onCreate() {
        super.onCreate()
        // 각 초기화는 실패해도 앱 시작을 막지 않도록 격리.
        runCatching { Repo.init(this) }
        // 푸시 알림 채널 설치.
        runCatching { Push.channel(this) }
        // 스캐너 등록.
        runCatching { Scanner.설치(this) }
    }
}
