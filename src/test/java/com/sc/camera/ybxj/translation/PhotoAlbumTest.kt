/*
 * Checks the Translate tab's album, opened with contentType 4 for result and backed by files
 * registered in the media store. It lists only existing files with picture extensions, refuses a
 * second pick, and returns result code 701 with the chosen paths. The tab then forwards those
 * paths to the translation screen with "auto" as source. With all-files access missing, a tile
 * goes through a tip and the settings screen. On return only the Translate tab's album tile opens
 * the album.
 */
package com.sc.camera.ybxj.translation

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.translation.LMPhotoAlbumActivity
import com.sc.camera.ybxj.ui.translation.LMPhotoAlbumBean
import com.sc.camera.ybxj.ui.translation.LMTranslationActivity
import com.sc.camera.ybxj.ui.translation.LMTranslationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Translate tab's album (contentType 4): media-store pictures, one at most, "下一步" -> translation; it opens after the all-files screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoAlbumTest {

    @Test
    fun onePictureChosenOpensTranslation() {
        allowAllFiles()
        val first = TestEnv.addToAlbum(redPhoto("a.jpg"))
        TestEnv.addToAlbum(redPhoto("b.png"))
        TestEnv.addToAlbum(redPhoto("c.gif"))
        // Every file holds JPEG bytes whatever its name, so the gif is left out by its extension;
        // the deleted file is registered but no longer exists.
        TestEnv.addToAlbum(redPhoto("gone.jpg")).delete()

        val (host, fragment) = hostTab(LMTranslationFragment())
        fragment.requireView().findViewById<View>(R.id.album_button).performClick()
        idleMain()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(4, request.intent.getIntExtra("contentType", 0))
        val album = Robolectric.buildActivity(LMPhotoAlbumActivity::class.java, request.intent).setup().get()
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Lays out the list so view holders exist for choose() below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // only existing jpg/png/jpeg/bmp files are listed
        assertEquals(2, list.adapter?.itemCount)

        // Pressing "下一步" with nothing chosen only shows a toast.
        album.findViewById<View>(R.id.tv_next_step).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        fun choose(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
        choose(0)
        assertEquals("已选择图片1张", album.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        choose(1)
        // The limit is one picture; the second tap is refused and the count stays at one.
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片1张", album.findViewById<TextView>(R.id.tv_selector_number).text.toString())

        Thread.sleep(2100) // "下一步" drops repeated taps within two seconds
        album.findViewById<View>(R.id.tv_next_step).performClick()
        assertTrue(album.isFinishing)
        // 701 is the album's own result code, and the host has to receive this same code and data
        // for the forwarding below to happen.
        assertEquals(701, shadowOf(album).resultCode)
        val result = shadowOf(album).resultIntent
        assertEquals(listOf(first.absolutePath), result.getParcelableExtra<LMPhotoAlbumBean>("photos")!!.paths)

        // Feeds the album's result back to the host as the system would; the fragment answers by
        // starting the translation screen for result.
        shadowOf(host).receiveResult(request.intent, 701, result)
        idleMain()
        val next = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(LMTranslationActivity::class.java.name, next.component?.className)
        assertEquals(listOf(first.absolutePath), next.getParcelableExtra<LMPhotoAlbumBean>("photos")!!.paths)
        assertEquals("auto", next.getStringExtra("from"))
    }

    @Test
    fun albumOpensOnReturnFromTheAllFilesScreen() {
        TestEnv.server
        allowAllFiles()
        val app = RuntimeEnvironment.getApplication()
        // The all-files check is driven by the MANAGE_EXTERNAL_STORAGE app op for this uid and
        // package, so the test flips it before and after the settings screen.
        fun allFiles(mode: Int) = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        // a tap on [tile] of [tab] without all-files access -> tip -> settings screen; the user allows it and comes back
        fun throughTheAllFilesScreen(tab: Int, tile: Int) {
            // Access is withdrawn first so the tile tap takes the tip path every time, even after
            // an earlier pass granted it.
            allFiles(AppOpsManager.MODE_IGNORED)
            main.findViewById<View>(tab).performClick()
            idleMain()
            main.findViewById<View>(tile).performClick()
            idleMain()
            // The tip's bt_cancle button is the one that leads on to the all-files settings
            // screen.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_cancle).performClick()
            val settings = shadowOf(main).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
            allFiles(AppOpsManager.MODE_ALLOWED)
            shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            idleMain()
        }
        throughTheAllFilesScreen(R.id.ll_four, R.id.album_button)
        val album = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LMPhotoAlbumActivity::class.java.name, album.component?.className)
        assertEquals(4, album.getIntExtra("contentType", 0))

        // the same screen started by a Photo tile leaves the Translate tab's album shut
        throughTheAllFilesScreen(R.id.ll_two, R.id.im_cute)
        // The same return leads to no new start when the request came from the Photo tab's tile.
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }
}
