/*
 * Drives the launcher splash under Robolectric on a paused main looper, moving its clock by hand
 * so each check pins down when a step happens. On a first run the agreement dialog appears.
 * Agreeing stores the flag, caches agreement addresses and keys, and opens the main screen between
 * one and three seconds later. Refusing finishes the splash with nothing started. A stored
 * agreement skips the dialog, another channel fetches its pages from the test server, and the ads
 * property puts a splash ad in the container first.
 */
package com.sc.camera.ybxj.splash

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.core.ui.camera.settings.AppConfigPrefs
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv.waitFor
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.splash.AgreementDialog
import com.sc.camera.ybxj.ui.splash.SplashActivityZs
import com.sc.camera.ybxj.ui.webview.LPH5Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The launcher's first run, the agreement dialog, and the way on to the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityZsTest {
    /**
     * The value is dropped; the property is read only so that whatever TestEnv.server sets up is
     * in place before each test launches the splash.
     */
    @Before
    fun server() {
        TestEnv.server
    }

    /**
     * Starts the splash with the launcher's action and category; setup() takes it through create,
     * start, resume and visible before returning.
     */
    private fun launch(): SplashActivityZs = Robolectric.buildActivity(
        SplashActivityZs::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get()

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span,
     * so the waits below set bounds on posted delays.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun firstRunAgreeCachesConfigAndReachesMain() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AppConfigPrefs.isAgreed())
        // the build's channel is "baidu": its fixed agreement pages
        assertTrue(CacheStore.getString("privacy_agreement").startsWith("https://h5.vendor.example/"))
        idle(1000)
        assertEquals("stand-in-zijie-ak", CacheStore.getString("ak"))
        assertEquals("stand-in-baidu-sk", CacheStore.getString("bd_sk"))
        // Nothing has started one second after agreeing; the next two seconds must cover the
        // delay, so the main screen is posted between 1000 and 3000 ms.
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(2000)
        assertEquals(LPMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun linksOpenTheAgreementPagesAndRefuseFinishes() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span is clicked in text order and must open the H5 screen; its url extra carries
        // the agreement's cache key, which also fixes the order: user agreement, then privacy.
        assertEquals(listOf("user_agreement", "privacy_agreement"), links.map {
            it.onClick(content)
            val page = shadowOf(splash).nextStartedActivity
            assertEquals(LPH5Activity::class.java.name, page.component!!.className)
            page.getStringExtra("url")
        })
        dialog.findViewById<View>(R.id.tv_refuse).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        assertFalse(AppConfigPrefs.isAgreed())
        // Six seconds is longer than every delay the other tests wait for, so after a refusal no
        // delayed start is left pending.
        idle(6000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun secondStartSkipsTheDialog() {
        AppConfigPrefs.setAgreed(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // 2.5 s falls inside the window seen after agreeing, with no dialog step before it.
        idle(2500)
        assertEquals(LPMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun otherChannelsFetchTheAgreementPages() {
        val app = RuntimeEnvironment.getApplication()
        // Replaces the CHANNEL meta-data in Robolectric's package record before launch, so the
        // splash reads "oppo" and not the build's own channel.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("CHANNEL", "oppo") }
        AppConfigPrefs.setAgreed(true)
        launch()
        // The pages arrive from the server asynchronously, so the test polls; each key is cached
        // as the server's base address plus /pages/<key>.html.
        waitFor { CacheStore.getString("detailed_list_agreement") == TestEnv.server.baseUrl() + "/pages/detailed_list_agreement.html" }
        assertEquals(TestEnv.server.baseUrl() + "/pages/user_agreement.html", CacheStore.getString("user_agreement"))
    }

    /** With the stand-in's ads on, the splash ad fills the container and then the main screen opens. */
    @Test
    fun splashAdShowsThenMain() {
        AppConfigPrefs.setAgreed(true)
        // Switches the ads on for the whole JVM; the finally block clears the property so later
        // tests in the same process run without ads.
        System.setProperty("standin.ads", "true")
        try {
            val splash = launch()
            idle(100)
            // After 100 ms the ad view is the container's only child and the main screen has not
            // started yet; it opens within the following second.
            assertEquals(1, splash.findViewById<FrameLayout>(R.id.fl_container).childCount)
            assertNull(shadowOf(splash).nextStartedActivity)
            idle(1000)
            assertEquals(LPMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertTrue(splash.isFinishing)
        } finally {
            System.clearProperty("standin.ads")
        }
    }
}
