/*
 * Synthesizes three named beeps as 16-bit mono PCM and plays each one through its own static-mode
 * AudioTrack. init fills pcm from SPEC via synth and passes each buffer to makeTrack. play rewinds
 * and restarts one track by name, and release frees every track and clears both maps, after which
 * init can build them again.
 */
package kr.normevia.b2b

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * 비프음 — PCM 합성 → AudioTrack STATIC, 미리 init, 재생=reloadStaticData+play.
 * 44.1kHz mono 16-bit, sine / attack·release envelope.
 */
object Beeper {
    private const val RATE = 44100
    /**
     * One sine tone that starts at `at` seconds, lasts `dur` seconds and has amplitude vol;
     * segments that share a start time sound together.
     */
    private data class Seg(val at: Double, val dur: Double, val freq: Double, val vol: Double)

    private val SPEC = mapOf(
        "success" to listOf(
            Seg(0.000, 0.075, 760.0, 0.70), Seg(0.000, 0.075, 1140.0, 0.20),
            Seg(0.085, 0.110, 1140.0, 0.70), Seg(0.085, 0.110, 1710.0, 0.18),
        ),
        "done" to listOf(
            Seg(0.000, 0.080, 760.0, 0.65), Seg(0.090, 0.080, 1010.0, 0.65),
            Seg(0.180, 0.190, 1520.0, 0.70),
        ),
        "error" to listOf(
            Seg(0.000, 0.150, 1180.0, 0.80), Seg(0.200, 0.090, 620.0, 0.8), Seg(0.320, 0.090, 620.0, 0.8),
            Seg(0.440, 0.140, 620.0, 0.8),
        ),
    )

    private val pcm = HashMap<String, ShortArray>()
    private val tracks = HashMap<String, AudioTrack>()

    fun init() {
        /**
         * A non-empty pcm counts as already initialized, so a type whose track failed to build is
         * not retried.
         */
        if (pcm.isNotEmpty()) return
        for ((k, spec) in SPEC) {
            val data = synth(spec).also { pcm[k] = it }
            // If makeTrack throws, that type gets no track, and play for it returns silently.
            runCatching { tracks[k] = makeTrack(data) }
        }
    }

    fun play(type: String) {
        val t = tracks[type] ?: return
        runCatching { if (t.playState == AudioTrack.PLAYSTATE_PLAYING) t.stop() }
        // Stopping first and then reloading the static data rewinds the track, so a repeated call
        // restarts the sound from the beginning.
        runCatching { t.reloadStaticData() }
        runCatching { t.play() }
    }

    fun release() {
        tracks.values.forEach { runCatching { it.release() } }
        tracks.clear(); pcm.clear()
    }

    private fun synth(spec: List<Seg>): ShortArray {
        var total = 0.0
        // Length is the latest segment end plus a 20 ms tail; for error, 0.44 + 0.14 + 0.02 = 0.60
        // s gives n = 26460.
        for (s in spec) total = max(total, s.at + s.dur + 0.02)
        val n = ceil(total * RATE).toInt()
        val out = FloatArray(n)
        val atk = max(1, (RATE * 0.004).toInt()); val rel = max(1, (RATE * 0.010).toInt())
        for (s in spec) {
            val s0 = (s.at * RATE).toInt(); val s1 = ((s.at + s.dur) * RATE).toInt()
            val len = s1 - s0
            for (i in s0 until min(s1, n)) {
                val k = i - s0
                val env = when {
                    k < atk -> k.toDouble() / atk
                    k > len - rel -> max(0.0, (len - k).toDouble() / rel)
                    else -> 1.0
                }
                // Phase uses k, so each segment starts at zero phase; overlapping segments add
                // together and can exceed 1 before clamping.
                out[i] += (sin(2 * PI * s.freq * k / RATE) * s.vol * env).toFloat()
            }
        }
        val pcmOut = ShortArray(n)
        for (i in 0 until n) {
            val v = out[i].coerceIn(-1f, 1f)
            // Negative values scale by 32768 and positive values by 32767, which fills the full
            // 16-bit range.
            pcmOut[i] = (if (v < 0) v * 0x8000 else v * 0x7FFF).toInt().toShort()
        }
        return pcmOut
    }

    private fun makeTrack(data: ShortArray): AudioTrack {
        val bytes = data.size * 2
        val at = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(bytes)
            .setTransferMode(AudioTrack.MODE_STATIC)
            .build()
        at.write(data, 0, data.size)
        return at
    }
}
