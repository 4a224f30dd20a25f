package kr.normevia.b2b

import android.app.Activity
import android.net.Uri
import com.google.firebase.database.DataSnapshot
import java.io.File

/**
 * 여주 발주서 사진을 Storage에 올리고, 'yeojuReq/{키}' 에 신청서를 남긴다.
 *
 * 업로드가 성공한 경우에만 신청서가 기록되는 순서다.
 */
object PhotoUploader {

    /**
     * @param 출처  어느 화면에서 온 신청인지.
     * @param 진행 UI에 보여 줄 진행 상황 한 줄.
     * @param done (요청키|null, 메시지) — 요청키가 오면 성공이고, null이면 실패다(메시지가 곧 이유).
     */
    fun 보내기(
        a: Activity, uri: Uri, 출처: String,
        진행: (String) -> Unit,
        done: (String?, String) -> Unit,
    ) {
        진행("사진을 준비하는 중…")
        Thread {
            // Decoding and shrinking run off the UI thread; any failure, including out-of-memory,
            // becomes null and is reported as "cannot open photo".
            val file = try { PhotoUtil.shrink(a, uri, 2200, 88) } catch (_: Throwable) { null }
            a.runOnUiThread {
                // If the activity is closing, done is never called and no upload starts; the shrunk
                // file is removed.
                if (a.isFinishing) { file?.delete(); return@runOnUiThread }
                if (file == null) { done(null, "사진을 열 수 없습니다."); return@runOnUiThread }
                진행("사진을 올리는 중…")

                // The same timestamp names the file and is stored as "at", so a record and its
                // photo share one value.
                val at = System.currentTimeMillis()
                // 파일명은 시각으로, 폴더는 그날의 키로 정한다.
                val path = "floor/yeoju/${FloorRepo.todayKey()}/$at.jpg"
                PhotoUtil.upload(file, path) { url, err ->
                    a.runOnUiThread {
                        // The shrunk temp file is removed whether or not the upload succeeded,
                        // before the result is checked.
                        runCatching { file.delete() }
                        if (url == null) { done(null, "사진을 올리지 못했습니다: ${err ?: ""}"); return@runOnUiThread }

                        // 업로드가 끝난 뒤에 신청서를 남기는 순서라 사진과 신청서가 어긋날 일이 없다.
                        val ref = Repo.db.getReference("yeojuReq").push()
                        // The push key is made on the device, so ref.key is the request key handed
                        // to done on success.
                        ref.setValue(mapOf(
                            "url" to url, "at" to at, "by" to Repo.worker,
                            "src" to 출처, "status" to "대기"))
                            .addOnSuccessListener { done(ref.key, "사진을 올렸습니다") }
                            .addOnFailureListener { done(null, "요청을 남기지 못했습니다: ${it.message ?: ""}") }
                    }
                }
            }
        }.start()
    }

    /**
     * 워커용 — 요청 하나의 '지금 어디인지'를 한 줄로(색과 함께) 돌려준다.
     * 대기가 4분 넘게 이어지면 "아직 읽지 않았습니다" 로 바꿔 말하고, 모르는 상태면 빈 글을 돌려준다.
     */
    fun 상태글(s: DataSnapshot): Pair<String, Int> {
        val status = s.child("status").value?.toString().orEmpty()
        // A missing or non-numeric "at" becomes 0, which makes the elapsed minutes huge, so it
        // shows the long-wait line.
        val at = ((s.child("at").value as? Number)?.toLong() ?: 0L)
        val msg = s.child("msg").value?.toString().orEmpty()
        // Whole minutes, rounded down: 239 seconds gives 3, which is still the short-wait line.
        val 지난분 = (System.currentTimeMillis() - at) / 60000
        return when (status) {
            "대기" -> {
                if (지난분 >= 4)
                    "⏳ 사진은 올라갔는데 아직 읽지 않았습니다 (${지난분}분째) — 사무실 PC 가 꺼져 있으면 켜진 뒤에 읽습니다" to 0xFFB45309.toInt()
                else
                    "📤 사진을 올렸습니다 · 곧 읽기 시작합니다 (보통 1~2분)" to 0xFFB45309.toInt()
            }
            "실패" -> "⚠ 등록하지 못했습니다\n$msg" to 0xFFB91C1C.toInt()
            "등록됨" -> {
                // Values of 10 or more characters drop their first 5, and underscores become
                // slashes; shorter values are shown unchanged.
                val date = s.child("date").value?.toString().orEmpty()
                    .let { if (it.length >= 10) it.substring(5).replace("_", "/") else it }
                val sub = if (msg.isEmpty()) "" else "\n" + msg
                "✅ ${date} 여주목록 등록됨 · ${Repo.num(s.child("count").value)}품목 · 합계 ${Repo.num(s.child("total").value)}$sub" to 0xFF166534.toInt()
            }
            "읽는중" -> "🤖 Claude 가 사진을 읽고 분배리스트와 맞춰 보는 중…" to Ui.PRIMARY_DARK
            else -> "" to Ui.MUTED
        }
    }

    /** 끝난 신청인가(등록됨 또는 실패). */
    fun 끝남(s: DataSnapshot): Boolean =
        s.child("status").value?.toString().orEmpty().let { it == "등록됨" || it == "실패" }
}
