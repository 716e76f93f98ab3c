/*
 * Checks the app's ad gates under Robolectric with the standin.ads system property unset and set.
 * Unset, the home tile opens its page at once, rewards unlock at once and native ads add nothing;
 * set, a tip dialog comes first and the page opens only after its button and a delay. Further
 * tests drive WindAdLoader's preloads against a LuckSceneCallBack and send one click report
 * through AdReporter to the TestEnv server.
 */
package com.sc.camera.ybxj.ads

import ad.track.sdk.core.report.AdReporter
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
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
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
import java.time.Duration

/** The ad gates with the stand-in ad SDK off (straight on) and on (shown, then on). */
@RunWith(RobolectricTestRunner::class)
class AdGatesTest {
    /**
     * Runs after every test, failed ones included, so a test that set standin.ads never leaves it
     * on for the tests after it in the same JVM.
     */
    @After
    fun adsOff() {
        System.clearProperty("standin.ads")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the activity with a probe that gives the type extra of the next started activity as
     * text when that is a FunctionalDisplayActivity, else null; nextStartedActivity takes the
     * intent off Robolectric's queue, so each probe call sees only starts since the previous one.
     */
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
        // With ads off showRewardAd runs its callback straight away, so the flag is true without
        // any idling.
        var unlocked = false
        main.showRewardAd { unlocked = true }
        assertTrue(unlocked)
        val box = FrameLayout(main)
        main.showNativeAd(box)
        // Two seconds of looper time would be enough for a native ad view to be added; with ads
        // off the box stays empty.
        idle(2000)
        assertEquals(0, box.childCount)
    }

    @Test
    fun adsOnRewardVideoShowsTheAdThenOpens() {
        System.setProperty("standin.ads", "true")
        val (main, opened) = homeTile()
        // With standin.ads set, the tile click shows an AdTipDialog and starts nothing yet.
        val tip = ShadowDialog.getLatestDialog() as AdTipDialog
        assertNull(opened())
        tip.findViewById<View>(R.id.tv_ad_tip_fq).performClick()
        // The page has not started 500 ms after the tip's tv_ad_tip_fq button but has by 1100 ms,
        // which pins the delay between the two.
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
        idle(6000) // the tip left open unlocks nothing
        assertEquals(0, unlocked)
        // Closing the tip with iv_close instead of its play button gives the toast and leaves the
        // counter at zero.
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
        // the stand-in's feed ads are template-rendered: the self-rendered preload reports its failure
        WindAdLoader.loadNativeRenderAd(host, "feed", callback, null)
        idle(100)
        assertEquals(listOf("success", "error"), results)
    }

    @Test
    fun adsOffWindMillPreloadsReportTheirFailureToTheCallback() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = ArrayList<String>()
        val callback = object : LuckSceneCallBack {
            override fun success() { results.add("success") }
            override fun error(msg: String) { results.add(msg) }
        }
        // With standin.ads unset both the reward and the splash preload call error with the same
        // message, so results holds it twice and no success.
        WindAdLoader.loadRewardVideoAd(host, "reward", callback, null)
        WindAdLoader.loadSplashAd(host, callback)
        idle(100)
        assertEquals(List(2) { "no ad (stand-in: standin.ads is off)" }, results)
    }

    @Test
    fun dspClickReportReachesTheStandInAndFiresTheMonitorUrls() {
        val server = TestEnv.server // ads off, as by default
        val report = d().apply { p = arrayOf("http://monitor.invalid/track/event?monitor=click") }
        var dlUrl: String? = null
        AdReporter.reportClick(report, "click", mapOf("slot" to "home"), 150) { dlUrl = it }
        val bodies = { server.reports().map { it["path"].toString() + " " + it["body"] } }
        // Polls up to 200 times 25 ms, five seconds of real time, until the download URL callback
        // has run and a /track/event report has been recorded; it stops sleeping once both hold.
        for (i in 0 until 200) if (dlUrl == null || bodies().none { it.startsWith("/track/event") }) Thread.sleep(25)
        assertEquals("", dlUrl) // the tracker's answer names no download
        val click = bodies().single { it.startsWith("/track/click") }
        assertTrue(click, click.contains("trans_price=150") && click.contains("slot=home"))
        // The monitor URL set on the report object reaches the server under its path, with its
        // query parameters recorded as the body.
        assertTrue(bodies().contains("/track/event {monitor=click}"))
    }
}
