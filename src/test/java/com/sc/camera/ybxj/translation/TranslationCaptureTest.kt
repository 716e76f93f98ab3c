/*
 * Checks the Translate tab's capture screen with native graphics, so the photo it writes can be
 * decoded. The grid and flash icons toggle by drawable resource id. The language dialog offers 20
 * source rows, with "自动检测" first, and a target wheel with the same list minus that first row.
 * Confirming writes the pair to the tab. The shutter starts the translation screen with the photo
 * path and language codes, and without camera permission it only shows the permission tip.
 */
package com.sc.camera.ybxj.translation

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.translation.LMPhotoAlbumBean
import com.sc.camera.ybxj.ui.translation.LMTranslationActivity
import com.sc.camera.ybxj.ui.translation.LMTranslationDialog
import com.sc.camera.ybxj.ui.translation.LMTranslationFragment
import com.sc.camera.ybxj.ui.huoshan.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Translate tab's camera: grid and flash toggles, the language pair dialog, and the shutter. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TranslationCaptureTest {

    /**
     * Reads the resource id the icon's drawable was created from, which makes each toggle state
     * checkable.
     */
    private fun ImageView.iconRes() = shadowOf(drawable).createdFromResId

    @Test
    fun shutterOpensTranslationWithThePhotoAndChosenPair() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val (host, fragment) = hostTab(LMTranslationFragment())
        val v = fragment.requireView()
        val grid = v.findViewById<ImageView>(R.id.iv_cameta_gril)
        // The first tap shows the grid overlay and the second hides it, each time swapping the
        // icon.
        grid.performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.gridview).visibility)
        assertEquals(R.mipmap.ic_camera_grid, grid.iconRes())
        grid.performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.gridview).visibility)
        assertEquals(R.mipmap.ic_camera_gril_close, grid.iconRes())
        val flash = v.findViewById<ImageView>(R.id.iv_cameta_light)
        assertEquals(R.mipmap.ic_camera_light_close_fy, flash.iconRes())
        flash.performClick()
        assertEquals(R.mipmap.ic_camera_light_fy, flash.iconRes())

        v.findViewById<View>(R.id.ly_translation).performClick()
        idleMain()
        val dialog = host.supportFragmentManager.fragments.filterIsInstance<LMTranslationDialog>().single()
        val from = dialog.requireView().findViewById<WheelView>(R.id.ry_form)
        val to = dialog.requireView().findViewById<WheelView>(R.id.ry_to)
        assertEquals("自动检测", wheelTexts(from)[0])
        assertEquals(20, wheelTexts(from).size)
        // the target wheel offers every language but "auto"
        assertEquals(wheelTexts(from).drop(1), wheelTexts(to))
        // Both wheels are set to index 2, yet they land on different languages because the target
        // list lacks "自动检测". Index 2 is "中文" on the source wheel and "日语" on the target wheel,
        // which is the source wheel's index 3. These send "zh" and "jp".
        from.setSelection(2)
        to.setSelection(2)
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        idleMain()
        assertEquals("中文", v.findViewById<TextView>(R.id.tv_form).text.toString())
        assertEquals("日语", v.findViewById<TextView>(R.id.tv_to).text.toString())

        v.findViewById<View>(R.id.take_photo_button).performClick()
        // The capture finishes off the main thread, so the test polls until the translation screen
        // is requested.
        assertTrue(waitUntil { shadowOf(host).peekNextStartedActivityForResult() != null })
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(LMTranslationActivity::class.java.name, started.component?.className)
        assertEquals("zh", started.getStringExtra("from"))
        assertEquals("jp", started.getStringExtra("to"))
        assertEquals("日语", started.getStringExtra("toTxt"))
        val photo = started.getParcelableExtra<LMPhotoAlbumBean>("photos")!!.paths!!.single()
        assertNotNull(BitmapFactory.decodeFile(photo))
    }

    /** The language a wheel shows in its middle row. */
    private fun WheelView.shown(): String = (getChildAt(0) as ViewGroup).let { rows ->
        (rows.getChildAt(scrollY / rows.getChildAt(0).height + 1) as TextView).text.toString()
    }

    /** Drags a wheel to [y] and lets it settle. */
    private fun WheelView.dragTo(y: Int) {
        // Scrolls directly, without touch moves; the synthetic ACTION_UP makes the wheel settle
        // onto a row, and 500 ms of looper time lets the settling finish.
        scrollTo(0, y)
        onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun wheelsOpenOnThePairConfirmAppliesAndOfferNoBlankRow() {
        val (host, fragment) = hostTab(LMTranslationFragment())
        val v = fragment.requireView()
        fun pick(from: (WheelView) -> Unit, expectFrom: String) {
            v.findViewById<View>(R.id.ly_translation).performClick()
            idleMain()
            val dialog = host.supportFragmentManager.fragments.filterIsInstance<LMTranslationDialog>().single()
            val wheel = dialog.requireView().findViewById<WheelView>(R.id.ry_form)
            // each opening lists every language once
            assertEquals(20, wheelTexts(wheel).size)
            // the wheels open on the pair the tab shows
            assertEquals(v.findViewById<TextView>(R.id.tv_form).text.toString(), wheel.shown())
            assertEquals("英语", dialog.requireView().findViewById<WheelView>(R.id.ry_to).shown())
            from(wheel)
            assertEquals(expectFrom, wheel.shown())
            dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
            idleMain()
            assertEquals(expectFrom, v.findViewById<TextView>(R.id.tv_form).text.toString())
            assertEquals("英语", v.findViewById<TextView>(R.id.tv_to).text.toString())
        }
        // Content height minus wheel height is the furthest scroll, so the wheel settles on the
        // last language.
        pick({ it.dragTo(it.getChildAt(0).height - it.height) }, "匈牙利语")
        // The dialog-opening tap came within two seconds, so without this pause the next one would
        // be dropped.
        Thread.sleep(2100) // taps within two seconds are dropped
        pick({ it.dragTo(0) }, "自动检测")
    }

    @Test
    fun shutterWithoutCameraPermissionOnlyAsksForIt() {
        val (host, fragment) = hostTab(LMTranslationFragment())
        fragment.requireView().findViewById<View>(R.id.take_photo_button).performClick()
        idleMain()
        val asked = ShadowDialog.getLatestDialog()
        assertTrue(asked.isShowing)
        // The dialog is matched by class simple name, so renaming PermissionTipDialog breaks this
        // check.
        assertEquals("PermissionTipDialog", asked.javaClass.simpleName)
        assertNull(shadowOf(host).peekNextStartedActivityForResult())
    }
}
