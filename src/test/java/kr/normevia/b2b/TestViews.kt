package kr.normevia.b2b

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Helpers the screen tests share: the main looper, the views of a screen, a small picture.
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()
/** Idles the main looper until [ok] holds (background threads and HTTP may take a while). */
internal fun until(ok: () -> Boolean) { repeat(200) { idle(); if (ok()) return; Thread.sleep(25) }; assertTrue("timed out", ok()) }
/**
 * Lists the view, then all of its descendants depth-first in child order.
 */
internal fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
/**
 * Includes EditTexts, unlike PvT.texts.
 */
internal fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }
/**
 * Clicks the first TextView whose text contains the given string, then idles.
 */
internal fun click(v: View, text: String) { views(v).filterIsInstance<TextView>().first { it.text.toString().contains(text) }.performClick(); idle() }
/**
 * Writes a black 64×48 RGB JPEG, creating the parent folders first.
 */
internal fun jpeg(f: File) = f.also { it.parentFile!!.mkdirs(); javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 48, 1), "jpg", it) }
internal fun Activity.root(): View = window.decorView
