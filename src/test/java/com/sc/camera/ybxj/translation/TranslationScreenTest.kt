/*
 * Robolectric tests that open LMTranslationActivity with one photo and a language pair, then drive
 * it through translation, the tap that swaps the original and translated picture, choosing a new
 * pair, the failure tip, leaving, and saving. Each test builds the screen through open, and most
 * then wait on translated, which treats the save button turning visible as the end of a
 * translation. setUp writes two cache entries before every test, and a test that needs other cache
 * values writes them before calling open. Native graphics mode makes decoded bitmaps hold real
 * pixels, which the pixel checks rely on.
 */
package com.sc.camera.ybxj.translation

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.login.CDLoginPhoneActivityZY
import com.sc.camera.ybxj.ui.translation.LMPhotoAlbumBean
import com.sc.camera.ybxj.ui.translation.LMTranslationActivity
import com.sc.camera.ybxj.ui.translation.LMTranslationDialog
import com.sc.camera.ybxj.ui.huoshan.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The translation screen: compress, token, picture translation on the stand-in server, toggle, new pair, save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslationScreenTest {

    @Before
    fun setUp() {
        // Evaluated only for its side effect, before any test builds the activity; the value
        // itself is discarded.
        TestEnv.server
        // the Baidu keys as the splash screen caches them from the key service
        CacheStore.put("bd_ak", "stand-in-baidu-ak")
        CacheStore.put("bd_sk", "stand-in-baidu-sk")
        allowAllFiles()
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * returned screen is already running and has read these extras: a one-photo album bean,
     * content type 4, source auto and target en, plus the labels shown for each.
     */
    private fun open(photo: File): LMTranslationActivity = Robolectric.buildActivity(
        LMTranslationActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LMTranslationActivity::class.java)
            .putExtra("photos", LMPhotoAlbumBean(photos = mutableListOf(photo.absolutePath), name = "拍照翻译"))
            .putExtra("contentType", 4).putExtra("from", "auto").putExtra("to", "en")
            .putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
    ).setup().get()

    /**
     * The save button is the completion signal because it only becomes visible once a translated
     * picture is shown; the result is whatever waitUntil reports, so callers wrap it in
     * assertTrue.
     */
    private fun LMTranslationActivity.translated() = waitUntil { findViewById<View>(R.id.tv_save).visibility == View.VISIBLE }
    /**
     * Reads one pixel near the top-left corner of the shown bitmap; the test fails here if the
     * view holds no drawable or one that is not a BitmapDrawable.
     */
    private fun LMTranslationActivity.shownPixel() =
        (findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap.getPixel(10, 10)
    /**
     * The hint names what the next tap will switch to, so it flips on every accepted tap.
     */
    private fun LMTranslationActivity.hint() = findViewById<TextView>(R.id.tv_qh).text.toString()

    @Test
    fun translatedImageIsShownAndTapTogglesIt() {
        val a = open(redPhoto("page.jpg"))
        assertTrue(a.translated())
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        // the stand-in returns the picture greyed: the translation, not the red original, is shown
        val pixel = a.shownPixel()
        // A grey pixel has red and blue within a few steps of each other, while the red photo
        // gives red far above blue (255 against 0 would fail); the tolerance of 12 allows for JPEG
        // drift.
        assertEquals(Color.red(pixel).toDouble(), Color.blue(pixel).toDouble(), 12.0)
        assertEquals("点击图片切换原图", a.hint())

        // The first tap shows the original, so the hint now offers the translated picture.
        a.findViewById<View>(R.id.iv_translation_content).performClick()
        assertEquals("点击图片切换译图", a.hint())
        Thread.sleep(2100) // taps within two seconds are dropped
        a.findViewById<View>(R.id.iv_translation_content).performClick()
        assertEquals("点击图片切换原图", a.hint())
        // The second tap brings back the translated picture, so the pixel matches the one read
        // before the first tap.
        assertEquals(pixel, a.shownPixel())
    }

    @Test
    fun newLanguagePairTranslatesAgain() {
        val a = open(redPhoto("page.jpg"))
        assertTrue(a.translated())
        // The tap adds LMTranslationDialog as a fragment; idleMain lets that transaction run, and
        // single() fails if the dialog is missing or added twice.
        a.findViewById<View>(R.id.ly_translation).performClick()
        idleMain()
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<LMTranslationDialog>().single()
        // The assertion below expects wheel index 2 to give the label 中文 in the source field.
        dialog.requireView().findViewById<WheelView>(R.id.ry_form).setSelection(2)
        // Cleared so that the toast checked at the end can only come from the second translation,
        // not the first.
        ShadowToast.reset()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("中文", a.findViewById<TextView>(R.id.tv_form).text.toString())
        // Right after confirming, save is hidden again, showing a new translation has started; the
        // following wait then needs it to reappear.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_save).visibility)
        assertTrue(a.translated())
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pictureWithoutTextShowsTheTipThatCloses() {
        // The file holds plain text rather than image data, so no text can be found in it and the
        // tip dialog is expected instead of a result.
        val a = open(File(RuntimeEnvironment.getApplication().cacheDir, "blank.jpg").apply { writeText("no picture") })
        // Any dialog showing ends the wait; the latest dialog is then taken as the tip.
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", tip.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_save).visibility)
        // Confirming the tip closes the whole screen, not only the dialog.
        tip.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun failedTokenRequestShowsTheTip() {
        // Overwrites the value setUp just cached; the activity is opened only afterwards, so it
        // sees the changed entry.
        CacheStore.put("bd_ak", "") // no Baidu keys cached: the token request is refused
        open(redPhoto("page.jpg"))
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // A failed token request ends in the same tip text as a picture without text.
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun backAndRetakeAskBeforeLeaving() {
        val a = open(redPhoto("page.jpg"))
        // Back only asks; the screen keeps running until the question is confirmed.
        a.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", ask.findViewById<TextView>(R.id.tv_content).text.toString())
        assertFalse(a.isFinishing)
        // Dismissed without confirming, so the screen is still open for the retake path checked
        // next.
        ask.dismiss()
        a.findViewById<View>(R.id.tv_agin_shoot).performClick()
        val retake = ShadowDialog.getLatestDialog()
        assertTrue(retake.isShowing)
        assertEquals("重拍替换将删除当前图片，确定重拍吗？", retake.findViewById<TextView>(R.id.tv_content).text.toString())
        // Confirming the retake question finishes the activity.
        retake.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun saveWhenLoggedInPutsTheTranslationInTheAlbum() {
        // Cached before open so the later save click takes the logged-in branch.
        CacheStore.put("is_login", true)
        val a = open(redPhoto("page.jpg"))
        assertTrue(a.translated())
        a.findViewById<View>(R.id.tv_save).performClick()
        idleMain()
        // single() requires exactly one album entry, and decodeFile returns null unless that entry
        // is a readable picture.
        assertNotNull(BitmapFactory.decodeFile(TestEnv.album().single().path))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The result code 999 is what the screen hands back to its caller after a successful save.
        assertEquals(999, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun saveWhenLoggedOutOpensTheLoginScreen() {
        val a = open(redPhoto("page.jpg"))
        assertTrue(a.translated())
        a.findViewById<View>(R.id.tv_save).performClick()
        idleMain()
        // Logged out, the save click starts the login screen instead; nothing reaches the album
        // and the activity stays open.
        assertEquals(CDLoginPhoneActivityZY::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(TestEnv.album().isEmpty())
        assertFalse(a.isFinishing)
    }
}
