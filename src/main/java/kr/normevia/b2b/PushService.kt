package kr.normevia.b2b

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

// FCM 메시지 수신 → 폰에 알림 표시
class PushService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    // 토픽 구독 방식(Push.subscribe/send)이라 개별 토큰 등록 불필요
  }
  override fun onMessageReceived(m: RemoteMessage) {
    val kind = m.data["kind"] ?: "alert"
    // 갱신 신호는 알림을 띄우지 않는다
    if (kind == "update") return
    // The notification payload wins over data fields. Without either, a fixed title is used.
    val title = m.notification?.title ?: m.data["title"] ?: "B2B종합"
    val body = m.notification?.body ?: m.data["body"] ?: ""
    Push.show(this, title, body, kind)
  }
}
