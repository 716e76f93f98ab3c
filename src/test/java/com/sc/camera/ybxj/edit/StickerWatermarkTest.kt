/*
 * Checks StickerWatermarkActivity and LPHomeFragment by the activities they start. The int extra
 * edit_more_type selects the list. Type 1 gives 30 stickers, and the first one starts the picture
 * picker with type 14. Type 2 gives 15 watermarks, and the first one starts LPHomeCameraActivity.
 * Before each test, setUp adds external storage and grants the storage permissions plus
 * MANAGE_EXTERNAL_STORAGE. One test then withdraws all-files access through AppOpsManager, so a
 * sticker tap shows PermissionTipDialog instead of the picker. The fragment tests host
 * LPHomeFragment in a plain activity, follow three of its tiles, and check that its ad box fills
 * on the first resume only.
 */
package com.sc.camera.ybxj.edit

import android.Manifest
import android.app.AppOpsManager
import app.permission.dialog.PermissionTipDialog
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ui.rx.CacheStore
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.storagePermissions
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity
import com.sc.camera.ybxj.ui.edit.StickerWatermarkActivity
import com.sc.camera.ybxj.ui.home.LPHomeFragment
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sticker/watermark lists route by edit_more_type; LPHomeFragment works when hosted. */
@RunWith(RobolectricTestRunner::class)
class StickerWatermarkTest {

    @Before
    fun setUp() {
        // Gives the Robolectric environment an external storage directory for code that asks for
        // one during these tests.
        ShadowEnvironment.addExternalDir("sdcard")
        // storagePermissions is spread with * because grantPermissions takes a vararg.
        // MANAGE_EXTERNAL_STORAGE is granted with it so the storage checks pass by default.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storagePermissions, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun open(type: Int): StickerWatermarkActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), StickerWatermarkActivity::class.java)
            .putExtra("edit_more_type", type)
        return Robolectric.buildActivity(StickerWatermarkActivity::class.java, intent).setup().get()
    }

    private fun clickFirstItem(activity: StickerWatermarkActivity) {
        // Measuring and laying out the list at a fixed 1080 by 1920 size makes it bind its first
        // rows, so position 0 has a view holder to click. Without a holder,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_sticker_watermark)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Idling runs whatever the click posted, so a started activity or a shown dialog is
        // recorded before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aStickerOpensThePickerAndAWatermarkOpensTheCamera() {
        val stickers = open(1)
        assertEquals("精美贴纸", stickers.findViewById<TextView>(R.id.tv_sticker_watermark_title).text.toString())
        assertEquals(30, stickers.findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter!!.itemCount)
        clickFirstItem(stickers)
        // nextStartedActivity returns and removes the oldest recorded intent, so each check
        // consumes one start.
        val picker = shadowOf(stickers).nextStartedActivity
        assertEquals(LPSelectPictureBaseVMActivity::class.java.name, picker.component?.className)
        assertEquals(14, picker.getIntExtra("type", 0))

        val marks = open(2)
        assertEquals("炫酷水印", marks.findViewById<TextView>(R.id.tv_sticker_watermark_title).text.toString())
        assertEquals(15, marks.findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter!!.itemCount)
        clickFirstItem(marks)
        assertEquals(LPHomeCameraActivity::class.java.name, shadowOf(marks).nextStartedActivity.component?.className)
    }

    @Test
    fun withoutAllFilesAccessAStickerShowsTheTipInsteadOfThePicker() {
        val app = RuntimeEnvironment.getApplication()
        // Setting the all-files op to MODE_IGNORED makes all-files access read as withdrawn, even
        // though setUp granted the permissions.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val stickers = open(1)
        clickFirstItem(stickers)
        // Null means nothing was started, and the latest dialog shows that the tap ended at the
        // tip.
        assertNull(shadowOf(stickers).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionTipDialog)
    }

    @Test
    fun lpHomeFragmentWorksWhenHosted() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment and creates its views synchronously, so its tiles can be
        // found through the host straight away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, LPHomeFragment()).commitNow()
        // This local helper clicks a view, runs the posted work, then pops the intent of the
        // activity that was started.
        fun click(id: Int): Intent {
            host.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(host).nextStartedActivity
        }
        assertEquals(LPHomeCameraActivity::class.java.name, click(R.id.tv_take_photo).component?.className)
        val tz = click(R.id.rl_tz)
        assertEquals(LPSelectPictureBaseVMActivity::class.java.name, tz.component?.className)
        assertEquals(14, tz.getIntExtra("type", 0))
        val rxmh = click(R.id.home_camera_image_rxmh)
        assertEquals(FunctionalDisplayActivity::class.java.name, rxmh.component?.className)
        assertEquals(1, rxmh.getIntExtra("type", 0))
    }

    @Test
    fun lpHomeFragmentShowsItsAdOnTheFirstResumeOnly() {
        // The property is set only for this test and is cleared in finally, so it cannot leak into
        // other tests in the same JVM.
        System.setProperty("standin.ads", "true")
        try {
            CacheStore.put("isFirst1", true) // as FunctionalDisplayActivity leaves it
            val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, LPHomeFragment()).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            // After the first resume the box holds one child. Removing it means any view present
            // after the next resume was added again.
            val box = controller.get().findViewById<ViewGroup>(R.id.fl_a_container)
            assertEquals(1, box.childCount)
            box.removeAllViews()
            // Pausing and resuming the host drives the fragment through a second resume. An empty
            // box then shows that nothing was re-added.
            controller.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, box.childCount)
        } finally {
            System.clearProperty("standin.ads")
        }
    }
}
