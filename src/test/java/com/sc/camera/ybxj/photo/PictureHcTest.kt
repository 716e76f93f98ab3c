/*
 * Runs the image-effect screen against the test server held by TestEnv and checks the two screens
 * that save its result. setUp resets the kit, stores the two keys from the account callback in
 * CacheStore, and idles the main looper. The effect helper launches the effect screen, waits until
 * its title bar shows, checks that an access token was cached, taps the unlock view and returns
 * the intent that was started. Later tests save from the result and comparison screens, then cover
 * a result file that is missing and a server that cannot be reached.
 */
package com.sc.camera.ybxj.photo

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ui.rx.CacheStore
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.photo.PhotoTestKit.app
import com.sc.camera.ybxj.photo.PhotoTestKit.photo
import com.sc.camera.ybxj.photo.PhotoTestKit.savedFiles
import com.sc.camera.ybxj.photo.PhotoTestKit.toast
import com.sc.camera.ybxj.photo.PhotoTestKit.waitFor
import com.sc.camera.ybxj.ui.camera.LPImgEnhanceBaseActivity
import com.sc.camera.ybxj.ui.camera.LPPictureHcBaseActivity
import com.sc.camera.ybxj.ui.camera.LPResultCameraBaseActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The Baidu effects (stand-in server) and the screens that save their result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureHcTest {
    @Before
    fun setUp() {
        PhotoTestKit.setUp()
        // Read only for what accessing it does in TestEnv, before any effect screen is built.
        TestEnv.server
        // the baidu keys, stored the way SplashActivityZs stores them
        KeyInfro.getAcccount("ybxj", false, "example_vendor", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                CacheStore.put("bd_ak", ak)
                CacheStore.put("bd_sk", sk)
            }
        })
        // Idles the main looper so any work posted there by the callback runs before the tests
        // start.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the effect as the picker does and returns the screen it hands the result to. */
    private fun effect(type: Int, source: String): Intent {
        val hc = Robolectric.buildActivity(LPPictureHcBaseActivity::class.java,
            Intent(app, LPPictureHcBaseActivity::class.java).putExtra("type", type).putExtra("imageUri", source))
            .setup().get()
        // The title bar turning visible marks the effect as done. waitFor idles the main looper
        // between checks and fails after 15 s.
        waitFor { hc.findViewById<View>(R.id.ly_title_top).visibility == View.VISIBLE }
        assertTrue(CacheStore.getString("access_token").isNotEmpty())
        // The unlock tap finishes the effect screen and starts the next one; that intent is
        // returned.
        hc.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        assertTrue(hc.isFinishing)
        return shadowOf(hc).nextStartedActivity
    }

    @Test
    fun selfieAnimeResultIsSavedToTheAlbumAndTemplates() {
        // Type 1 hands its result to the result screen, with the written file as savePath.
        val next = effect(1, photo("face", 120, 160, Color.rgb(200, 150, 120)))
        assertEquals(LPResultCameraBaseActivity::class.java.name, next.component!!.className)
        val result = next.getStringExtra("savePath")!!
        assertTrue(File(result).length() > 0)

        val screen = Robolectric.buildActivity(LPResultCameraBaseActivity::class.java, next).setup().get()
        val button = screen.findViewById<TextView>(R.id.tv_complte)
        // A single tap copies the result into the album and records its path as the only entry of
        // the templates list.
        button.performClick()
        // one album row, a copy of the result
        assertArrayEquals(File(result).readBytes(), savedFiles().single().readBytes())
        assertEquals(listOf(result), CacheStore.getDataList<String>("templates"))
        // After 2.1 s of looper time the button shows its finished label and the success toast is
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("完成", button.text)
        assertEquals("保存成功", toast())
    }

    @Test
    fun dehazeOpensTheComparisonWhichSaves() {
        val source = photo("haze", 120, 90, Color.GRAY)
        val next = effect(3, source)
        assertEquals(LPImgEnhanceBaseActivity::class.java.name, next.component!!.className)
        // The comparison screen receives the source as firstImage, together with the result path.
        assertEquals(source, next.getStringExtra("firstImage"))
        val result = next.getStringExtra("savePath")!!

        val screen = Robolectric.buildActivity(LPImgEnhanceBaseActivity::class.java, next).setup().get()
        screen.findViewById<View>(R.id.fl_now).performClick()
        screen.findViewById<View>(R.id.fl_txzq).performClick()
        screen.findViewById<View>(R.id.tv_save).performClick()
        assertArrayEquals(File(result).readBytes(), savedFiles().single().readBytes())
        assertEquals(listOf(result), CacheStore.getDataList<String>("templates"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(2100) // the button drops taps within 2 s
        screen.findViewById<View>(R.id.tv_save).performClick() // a second tap keeps the progress showing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(screen.progressDialog!!.dialog?.isShowing == true)
        // After another 2.1 s the save has completed: the complete view shows and rl_save is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_complte_image_enhance_activity).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_save).visibility)
    }

    @Test
    fun aFailedSaveShowsNoSuccess() {
        // the result is gone before 保存: nothing is stored and 保存 stays, on both screens
        val gone = File(app.cacheDir, "gone.jpg").path
        // Started directly with a savePath that was never written, so there is nothing to copy.
        val screen = Robolectric.buildActivity(LPResultCameraBaseActivity::class.java,
            Intent(app, LPResultCameraBaseActivity::class.java).putExtra("savePath", gone)).setup().get()
        val button = screen.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // The label stays on the save text and the failure toast shows.
        assertEquals("保存", button.text)
        assertEquals("保存失败", toast())
        val compare = Robolectric.buildActivity(LPImgEnhanceBaseActivity::class.java,
            Intent(app, LPImgEnhanceBaseActivity::class.java).putExtra("savePath", gone)).setup().get()
        compare.findViewById<View>(R.id.tv_save).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(View.VISIBLE, compare.findViewById<View>(R.id.rl_save).visibility)
        assertEquals("保存失败", toast())
        // Neither failed save adds anything to templates.
        assertTrue(CacheStore.getDataList<String>("templates").isEmpty())
    }

    @Test
    fun networkFailureToastsAndCloses() {
        // Keeps the old base URL so the finally block can restore it for later tests.
        val previous = System.getProperty("app.api.baseUrl")
        // Sends requests to loopback port 9 instead of the test server; the test expects them to
        // fail.
        System.setProperty("app.api.baseUrl", "http://127.0.0.1:9")
        try {
            val hc = Robolectric.buildActivity(LPPictureHcBaseActivity::class.java,
                Intent(app, LPPictureHcBaseActivity::class.java).putExtra("type", 2)
                    .putExtra("imageUri", photo("x", 40, 30, Color.RED))).setup().get()
            // The failure path shows the recognition-failed toast and finishes the screen, which
            // waitFor polls for.
            waitFor { hc.isFinishing }
            assertEquals("图像识别失败，请重新选择图片", toast())
        } finally {
            System.setProperty("app.api.baseUrl", previous)
        }
    }
}
