/*
 * Tests LPSettingActivity against TestEnv.server, with a fresh screen built before each test. For
 * entries that open screens, the test takes the next started intent and builds that activity. This
 * is how it checks the about version, feedback type 1 and the four agreement pages. The update
 * check runs once against the default server and once against a second server set up through
 * system properties. The account cancellation, consent withdrawal and cache-clearing entries must
 * do nothing on cancel and act only once confirmed.
 */
package com.sc.camera.ybxj.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.ad.dialog.CommonTipDialog
import app.core.ui.camera.settings.AppConfigPrefs
import app.ui.click.isLogin
import app.ui.rx.BuildConfig
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv.waitFor
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.dialog.LPDeleteDialog
import com.sc.camera.ybxj.ui.mine.LPAboutUsActivity
import com.sc.camera.ybxj.ui.mine.LPFeedbackActivity
import com.sc.camera.ybxj.ui.mine.LPSettingActivity
import com.sc.camera.ybxj.ui.webview.LPH5Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/** The settings screen and the pages and dialogs it owns. */
@RunWith(RobolectricTestRunner::class)
class LPSettingActivityTest {
    private lateinit var screen: LPSettingActivity

    @Before
    fun setUp() {
        TestEnv.server
        screen = Robolectric.buildActivity(LPSettingActivity::class.java).setup().get()
    }

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    /**
     * Always targets the newest dialog, so it must follow the click that opened the dialog wanted.
     */
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Each call removes the intent from the list, so it can be read only once per started screen.
     */
    private fun next(): Intent = shadowOf(screen).nextStartedActivity

    @Test
    fun aboutShowsTheVersionAndFeedbackOpensWithTypeOne() {
        click(R.id.tv_about)
        val about = Robolectric.buildActivity(LPAboutUsActivity::class.java, next()).setup().get()
        assertEquals("V" + BuildConfig.getAppVersionName(), about.findViewById<TextView>(R.id.tv_version).text.toString())
        click(R.id.tv_feedback)
        val feedback = Robolectric.buildActivity(LPFeedbackActivity::class.java, next()).setup().get()
        assertEquals(1, feedback.feedbackType)
    }

    @Test
    fun eachAgreementEntryLoadsItsPage() {
        val entries = mapOf(
            R.id.tv_user_agreement to "user_agreement", R.id.tv_privacy_agreement to "privacy_agreement",
            R.id.tv_sdk_list to "sdk_list_agreement", R.id.tv_detailed_list to "detailed_list_agreement"
        )
        // Each entry opens its own LPH5Activity. The page counts only when the WebView has loaded
        // the server's base URL plus /pages/ and the entry's name, for example
        // /pages/sdk_list_agreement.html.
        for ((id, name) in entries) {
            click(id)
            val page = Robolectric.buildActivity(LPH5Activity::class.java, next()).setup().get()
            val web = shadowOf(page.findViewById<WebView>(R.id.webView))
            waitFor { web.lastLoadedUrl == TestEnv.server.baseUrl() + "/pages/$name.html" }
        }
    }

    @Test
    fun updateCheckSaysLatestOrOffersTheNewerVersion() {
        click(R.id.tv_update)
        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }

        // These properties are set before the second server starts; app.api.baseUrl then sends the
        // app's next request to that server.
        System.setProperty("standin.update.version", "99.0.0")
        System.setProperty("standin.update.url", "http://127.0.0.1/ybxj.apk")
        val newer = StandInServer(0).start()
        System.setProperty("app.api.baseUrl", newer.baseUrl())
        try {
            click(R.id.tv_update)
            waitFor { ShadowDialog.getLatestDialog() is CommonTipDialog }
            // The title carries the version from the property, with a V prefix.
            assertEquals("发现新版本 V99.0.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
            dialogClick(R.id.tv_confirm)
            val open = next()
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("http://127.0.0.1/ybxj.apk", open.dataString)
        } finally {
            System.clearProperty("standin.update.version")
            System.clearProperty("standin.update.url")
            System.setProperty("app.api.baseUrl", TestEnv.server.baseUrl())
            newer.stop()
        }
    }

    @Test
    fun accountCancellationAsksTwiceThenDropsTheLogin() {
        CacheStore.put("is_login", true)
        CacheStore.put("login_token", "t1")
        click(R.id.tv_cancel_account)
        // Cancelling the first dialog must leave the login in place.
        dialogClick(R.id.tv_cancel)
        assertTrue(isLogin)

        click(R.id.tv_cancel_account)
        val first = ShadowDialog.getLatestDialog() as LPDeleteDialog
        assertEquals("注销提示", first.findViewById<TextView>(R.id.tv_title).text.toString())
        // Confirming the first dialog opens a second one; only confirming that one clears is_login
        // and empties login_token.
        dialogClick(R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog() as LPDeleteDialog
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(isLogin)
        dialogClick(R.id.tv_sure)
        assertFalse(isLogin)
        assertEquals("", CacheStore.getString("login_token"))
    }

    @Test
    fun withdrawingConsentClearsTheDataAndCloses() {
        AppConfigPrefs.setAgreed(true)
        click(R.id.tv_withdraw)
        // Cancel must keep consent; sure must clear it and finish the screen.
        dialogClick(R.id.tv_cancel)
        assertTrue(AppConfigPrefs.isAgreed())
        click(R.id.tv_withdraw)
        dialogClick(R.id.tv_sure)
        assertFalse(AppConfigPrefs.isAgreed())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clearingTheCacheAsksFirst() {
        // A file in the cache dir that clearing must remove, but only after bt_sure.
        val cached = File(screen.cacheDir, "shot.jpg").apply { writeText("x") }
        click(R.id.tv_clear_cache)
        dialogClick(R.id.bt_cancel)
        assertTrue(cached.exists())
        click(R.id.tv_clear_cache)
        dialogClick(R.id.bt_sure)
        assertFalse(cached.exists())
    }
}
