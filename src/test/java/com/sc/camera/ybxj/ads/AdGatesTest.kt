package com.sc.camera.ybxj.ads

import ad.track.sdk.core.report.ClickCallback
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.ad.dialog.AdTipDialog
import app.ui.click.showNativeAd
import app.ui.click.showRewardAd
import com.androidx.support.callback.LuckSceneCallBack
import com.ipd.dsp.internal.d1.d
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
import com.sun.net.httpserver.HttpServer
import luck.adsdk.core.preload.windmill.WindAdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

/** J31: the ad gates with the stand-in ad SDK off (straight on) and on (shown, then on). */
@RunWith(RobolectricTestRunner::class)
class AdGatesTest {
    @After
    fun adsOff() {
        System.clearProperty("standin.ads")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun homeTile(): Pair<LPMainActivity, () -> String?> {
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.im_fun_rxtx).performClick()
        return main to {
            shadowOf(main).nextStartedActivity?.takeIf { it.component!!.className == FunctionalDisplayActivity::class.java.name }
                ?.getIntExtra("type", 0)?.toString()
        }
    }

    @Test
    fun adsOffEveryGateGoesStraightOn() {
        val (main, opened) = homeTile()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("22", opened())
        var unlocked = false
        main.showRewardAd { unlocked = true }
        assertTrue(unlocked)
        val box = FrameLayout(main)
        main.showNativeAd(box)
        idle(2000)
        assertEquals(0, box.childCount)
    }

    @Test
    fun adsOnRewardVideoShowsTheAdThenOpens() {
        System.setProperty("standin.ads", "true")
        val (main, opened) = homeTile()
        val tip = ShadowDialog.getLatestDialog() as AdTipDialog
        assertNull(opened())
        tip.findViewById<View>(R.id.tv_ad_tip_fq).performClick()
        idle(500)
        assertNull(opened())
        idle(600)
        assertEquals("22", opened())

        val box = FrameLayout(main)
        main.showNativeAd(box)
        idle(10)
        assertEquals(1, box.childCount)
    }

    @Test
    fun adsOnRewardAdUnlocksOnlyWhenWatched() {
        System.setProperty("standin.ads", "true")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var unlocked = 0
        host.showRewardAd { unlocked++ }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        idle(6000)
        assertEquals("看完激励视频才可解锁使用哦", ShadowToast.getTextOfLatestToast())
        assertEquals(0, unlocked)
        host.showRewardAd { unlocked++ }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ad_tip_fq).performClick()
        idle(6000)
        assertEquals(1, unlocked)
    }

    @Test
    fun windMillSplashPreloadAnswersThroughSigSplashListener() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = ArrayList<String>()
        val callback = object : LuckSceneCallBack {
            override fun success() { results.add("success") }
            override fun error(msg: String) { results.add("error") }
        }
        System.setProperty("standin.ads", "true")
        WindAdLoader.loadSplashAd(host, callback)
        idle(100)
        assertEquals(listOf("success"), results)
    }

    @Test
    fun dspClickReportPostsAndFiresTheMonitorUrls() {
        val seen = Collections.synchronizedList(ArrayList<String>())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seen.add(ex.requestMethod + " " + ex.requestURI.path + " " + ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = """{"dl_url":"http://127.0.0.1/app.apk"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val base = System.getProperty("app.api.baseUrl")
        System.setProperty("app.api.baseUrl", "http://127.0.0.1:" + server.address.port)
        System.setProperty("standin.ads", "true")
        try {
            val report = d().apply { p = arrayOf("http://127.0.0.1:" + server.address.port + "/monitor/click") }
            var dlUrl: String? = null
            ClickCallback.reportClick(report, "click", mapOf("slot" to "home"), 150) { dlUrl = it }
            for (i in 0 until 200) if (dlUrl == null || seen.size < 2) Thread.sleep(25)
            assertEquals("http://127.0.0.1/app.apk", dlUrl)
            val post = seen.first { it.startsWith("POST") }
            assertTrue(post, post.contains("\"trans_price\":150") && post.contains("\"slot\":\"home\""))
            assertTrue(seen.any { it.startsWith("GET /monitor/click") })
        } finally {
            base?.let { System.setProperty("app.api.baseUrl", it) } ?: System.clearProperty("app.api.baseUrl")
            server.stop(0)
        }
    }
}
