/*
 * Drives LPHomeCameraActivity under Robolectric with native graphics on a 360×640 dp xhdpi screen,
 * started from a plain Intent after granting some or all permissions, and checks shooting, saving
 * to the media store, aspect ratios, watermark templates, burst mode and the collage layout. Each
 * test calls start, then reaches views through v and the LPHomeCameraFragment in
 * home_camera_container through fragment. Waiting mixes main-looper idling, which runs posted
 * callbacks and delays, with real sleeps for other threads and for the buttons' tap guards. Album
 * writes are counted as insert statements recorded by the content resolver's shadow, and tearDown
 * closes any activity a test started.
 */
package com.sc.camera.ybxj.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPMarkAdapter
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.dialog.LPMarkDialog
import com.sc.camera.ybxj.dialog.LPMarkLocationTipDialog
import com.sc.camera.ybxj.dialog.LPTakeCameraUseDialog
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPHomeCameraFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import app.permission.dialog.PermissionTipDialog
import android.net.Uri
import java.io.ByteArrayOutputStream
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The watermark camera, started as Home and the edit tab start it: a plain Intent without extras. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeCameraActivityTest {
    /**
     * Set only by start; tests that never call start leave it uninitialized, which tearDown checks
     * before closing the activity.
     */
    private lateinit var controller: ActivityController<LPHomeCameraActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on each use, so it refers to whatever fragment is in home_camera_container at that
     * moment.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.home_camera_container) as LPHomeCameraFragment

    @Before
    fun setUp() {
        // Each test begins without standin.location, so location lookups fail unless the test sets
        // it.
        System.clearProperty("standin.location")
        ShadowEnvironment.addExternalDir("sdcard") // Environment.isExternalStorageManager reads the first one
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        System.clearProperty("standin.location")
        // Takes the activity through pause, stop and destroy so its lifecycle ends before the next
        // test builds another.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Grants on the application's shadow, so permission checks made through the activity see the
     * same grants.
     */
    private fun grant(vararg permissions: String) =
        shadowOf(ApplicationProvider.getApplicationContext<LPMyApplication>()).grantPermissions(*permissions)

    /**
     * Camera, storage, the all-files storage manager and the location permissions; the
     * location-permission test grants only CAMERA instead.
     */
    private fun grantAll() = grant(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    private fun start() {
        val app = ApplicationProvider.getApplicationContext<LPMyApplication>()
        // setup takes the activity through create, start and resume; the 300 ms idle then lets the
        // screen's posted startup work run, such as showing the take/use tip.
        controller = Robolectric.buildActivity(LPHomeCameraActivity::class.java, Intent(app, LPHomeCameraActivity::class.java)).setup()
        idle(300)
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, without waiting in real
     * time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper (stand-in callbacks, coroutine delays) while the camera thread and Glide work. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Measured in real time because the camera thread and Glide run on real threads that
        // looper idling does not advance; each round moves the looper 100 ms and sleeps 10 ms, for
        // 20 s at most.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(100)
            Thread.sleep(10)
        }
    }

    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    /**
     * performClick returns false for a view without a click listener, so this fails the test
     * instead of clicking nothing.
     */
    private fun click(id: Int) = assertTrue(v<View>(id).performClick())
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * The shadow keeps every insert made through the activity's resolver; only those into the
     * external images collection are kept, so tests count saved pictures by the list's size.
     */
    private fun albumInserts() = shadowOf(activity.contentResolver).insertStatements
        .filter { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }

    /** A shot is on screen once Glide has put it into the view. */
    private fun filled(id: Int) = v<ImageView>(id).drawable != null

    private fun latestDialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun shootsWithTheSwitchedLensAndSavesToTheAlbum() {
        grantAll()
        start()
        // the take/use tip opens with the screen and only closes
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is LPTakeCameraUseDialog && tip.isShowing)
        tip.findViewById<View>(R.id.bt_konw).performClick()
        assertFalse(tip.isShowing)

        click(R.id.home_camera_image_switch) // front -> back lens
        idle()
        click(R.id.home_camera_image_take_picture)
        waitFor("the shot") { shown(R.id.home_camera_complete_all) && filled(R.id.home_camera_image_show) }
        // Across these tests state 0 goes with the live preview, 1 with a single finished shot, 2
        // with the burst countdown and 3 with a finished burst.
        assertEquals(1, fragment.currentViewState)
        assertFalse(shown(R.id.home_camera_image_take_picture))
        // the back lens frame (stand-in: blue to orange, not mirrored by default) was taken
        val shot = BitmapFactory.decodeFile(File(fragment.savedUri!!.path!!).path)
        assertEquals(fragment.cameraSize.width, shot.width)
        val left = shot.getPixel(2, 2)
        // At pixel (2, 2), near the left edge, blue must exceed green and green exceed red; a
        // mirrored frame would put the orange end of the gradient there instead.
        assertTrue(Integer.toHexString(left), Color.blue(left) > Color.green(left) && Color.green(left) > Color.red(left))

        click(R.id.home_camera_image_upload)
        idle(300)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val saved = albumInserts().single().contentValues
        assertEquals("DCIM/" + activity.getString(R.string.app_name), saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // back to the live preview
        assertFalse(filled(R.id.home_camera_image_show))
        assertTrue(shown(R.id.home_camera_image_take_picture) && !shown(R.id.home_camera_complete_all))
    }

    @Test
    fun ratioButtonCyclesAndSizesThePreview() {
        grantAll()
        start()
        val width = activity.resources.displayMetrics.widthPixels
        val preview = v<View>(R.id.home_camera_previewView)
        // The starting ratio is 3:4; at 720 px wide (360 dp at xhdpi) this is (720 ×
        // 1.3333333333).toInt(), 959.
        assertEquals((width * 1.3333333333).toInt(), preview.layoutParams.height)
        // Four clicks walk the whole cycle 1:1, 9:16, full and back to 3:4, the label showing each
        // ratio as it becomes current.
        for (ratio in listOf("1:1", "9:16", "full", "3:4")) {
            click(R.id.home_camera_image_proportion)
            Thread.sleep(120) // the button drops taps within 100 ms
            assertEquals(ratio, v<TextView>(R.id.home_camera_image_proportion).text.toString())
        }
        // A fifth click comes round to 1:1, so preview and camera size are as tall as the screen
        // is wide, 720 px.
        click(R.id.home_camera_image_proportion)
        assertEquals(width, preview.layoutParams.height)
        assertEquals(width, fragment.cameraSize.height)
        // back from the live preview closes the screen
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutCameraPermissionShootingAsksForItInstead() {
        // Nothing is granted here, so CAMERA is denied; the take/use tip is dismissed first so the
        // next dialog seen is the shutter's own.
        start()
        ShadowDialog.getLatestDialog().dismiss()
        click(R.id.home_camera_image_take_picture)
        idle(300)
        val asked = ShadowDialog.getLatestDialog()
        assertTrue(asked.isShowing && asked is PermissionTipDialog)
        // The real sleep and further idling leave time for any camera-thread shot to land; a null
        // savedUri and state 0 show none was taken.
        Thread.sleep(300)
        idle(300)
        assertNull(fragment.savedUri)
        assertEquals(0, fragment.currentViewState)
    }

    @Test
    fun watermarkTemplateShowsTheCachedLocationMovesAndIsSavedAndCleared() {
        // The comma list feeds the location lookup; the test reads its fifth field and the last
        // two, latitude and longitude, back from CacheStore.
        System.setProperty("standin.location", "广东省,深圳市,南山区,深圳湾公园,深圳湾,440305,22.5186,113.9426")
        grantAll()
        start()
        // the fix is stored under the keys the templates read
        assertEquals("深圳湾", CacheStore.get("location_city_aoiname"))
        assertEquals("22.5186", CacheStore.get("location_city_latitude"))
        assertEquals("113.9426", CacheStore.get("location_city_longitude"))

        click(R.id.home_camera_mark)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as LPMarkDialog
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Scrolling first makes the RecyclerView lay out a holder for position 10 before it is
        // looked up.
        list.scrollToPosition(10)
        idle()
        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick() // 经纬度水印
        idle()
        val mark = v<RecyclerView>(R.id.home_camera_mark_view)
        assertTrue(mark.isShown)
        assertEquals(11, activity.getMarkMode()!!.type)
        val item = mark.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("深圳湾", item.findViewById<TextView>(R.id.tv_location).text.toString())
        assertEquals("22.5186", item.findViewById<TextView>(R.id.tv_latitude).text.toString())
        assertEquals("113.9426", item.findViewById<TextView>(R.id.tv_longitude).text.toString())
        assertEquals("经纬度水印", item.findViewById<TextView>(R.id.tv_title).text.toString())

        // dragged far right and down: kept inside the picture area, the position kept in the mode
        val layer = v<View>(R.id.home_camera_mark_layer)
        val t = SystemClock.uptimeMillis()
        // A drag from (10, 10) to (5000, 60) moves the mark by (4990, 50); x is clamped to the
        // layer's width less the mark's measured width, while a top of 50 fits and is kept.
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5000f, 60f, 0))
        val params = mark.layoutParams as FrameLayout.LayoutParams
        assertEquals(layer.width - mark.measuredWidth, params.leftMargin)
        assertEquals(50, params.topMargin)
        // The mark mode carries the same clamped left and top as the layout params.
        assertEquals(params.leftMargin, activity.getMarkMode()!!.left)
        assertEquals(50, activity.getMarkMode()!!.top)

        // with a watermark the screen saves picture and watermark together, then returns to the preview
        dialog.dismiss()
        click(R.id.home_camera_image_take_picture)
        waitFor("the shot") { shown(R.id.home_camera_image_upload) && filled(R.id.home_camera_image_show) }
        val photoAt = IntArray(2).also { v<View>(R.id.home_camera_image_show).getLocationInWindow(it) }
        val markAt = IntArray(2).also { mark.getLocationInWindow(it) }
        val jpeg = ByteArrayOutputStream()
        // Registers a stream for the URI the shadow gives the first insert, the images collection
        // plus /1, so the JPEG bytes the screen writes there are captured and decoded below.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), jpeg)
        click(R.id.home_camera_image_upload)
        idle(100)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertEquals(1, albumInserts().size)
        // the watermark's dark box is in the saved picture where it lay over it
        val saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        // Both offsets are taken from window positions relative to the photo view, so a mark drawn
        // where it lay on screen lands at the same pixel of the saved picture, 30 px inside its
        // top-left corner.
        val px = saved.getPixel(markAt[0] - photoAt[0] + 30, markAt[1] - photoAt[1] + 30)
        assertTrue(Integer.toHexString(px), listOf(Color.red(px), Color.green(px), Color.blue(px)).all { it in 0x28..0x48 })
        assertFalse(filled(R.id.home_camera_image_show) || shown(R.id.home_camera_image_take_picture))
        // The shutter comes back only after a delay, so 800 ms are idled before checking it.
        idle(800)
        assertTrue(shown(R.id.home_camera_image_take_picture))

        // clear takes it off the picture and unselects every template
        click(R.id.home_camera_mark)
        idle()
        // The mark button brings back the same LPMarkDialog instance, and its iv_off clears the
        // template.
        dialog.findViewById<View>(R.id.iv_off)!!.performClick()
        idle()
        assertNull(activity.getMarkMode())
        assertFalse(mark.isShown)
        assertTrue((list.adapter as LPMarkAdapter).data.none { it.select })
    }

    @Test
    fun timeTemplateShowsAndSavesTheClockTimeOfTheShot() {
        grantAll()
        start()
        click(R.id.home_camera_mark)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as LPMarkDialog
        dialog.findViewById<RecyclerView>(R.id.recycler_view)!!.findViewHolderForAdapterPosition(5)!!.itemView.performClick() // 时间水印
        dialog.dismiss()
        idle(90_000) // the shot comes a minute after the pick
        click(R.id.home_camera_image_take_picture)
        waitFor("the shot") { shown(R.id.home_camera_image_upload) && filled(R.id.home_camera_image_show) }
        val mark = v<RecyclerView>(R.id.home_camera_mark_view)
        val clock = (mark.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewGroup>(R.id.ll_item).getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        // the clock shows the host's time (Robolectric's clock) at the shot
        assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ShadowSystem.currentTimeMillis())), clock.text.toString())

        // the saved picture shows the clock's digits as the clock drew them at the shot
        val drawn = Bitmap.createBitmap(mark.width, mark.height, Bitmap.Config.ARGB_8888).also { mark.draw(Canvas(it)) }
        val photoAt = IntArray(2).also { v<View>(R.id.home_camera_image_show).getLocationInWindow(it) }
        val markAt = IntArray(2).also { mark.getLocationInWindow(it) }
        // Window positions let the same clock pixel be found both in the mark's own drawing and in
        // the saved picture.
        val clockAt = IntArray(2).also { clock.getLocationInWindow(it) }
        val jpeg = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), jpeg)
        click(R.id.home_camera_image_upload)
        idle(100)
        val saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        var diff = 0
        var lit = 0
        // Compares only the red channel over the clock's area: diff sums the per-pixel gap between
        // the live drawing and the saved picture, and lit counts bright drawing pixels as a sign
        // that digits were drawn at all.
        for (x in 0 until clock.width) for (y in 0 until clock.height) {
            val shown = Color.red(drawn.getPixel(clockAt[0] - markAt[0] + x, clockAt[1] - markAt[1] + y))
            diff += Math.abs(Color.red(saved.getPixel(clockAt[0] - photoAt[0] + x, clockAt[1] - photoAt[1] + y)) - shown)
            if (shown > 0xc0) lit++
        }
        // Requires at least 51 bright pixels and a mean gap under 4 per pixel; a 100 × 40 clock,
        // for example, allows a summed difference of at most 15,999.
        assertTrue("lit $lit, difference $diff", lit > 50 && diff < 4 * clock.width * clock.height)
    }

    @Test
    fun withoutAFixTheTemplatesShowThePlaceholders() {
        // A location name is planted beforehand so the test can show that a failed lookup leaves
        // it in place.
        CacheStore.put("location_city_aoiname", "旧地点")
        grantAll()
        start() // standin.location unset: the fix fails and the earlier one stays
        assertEquals("旧地点", CacheStore.get("location_city_aoiname"))
        // Clearing it afterwards makes the template fall back to its placeholders.
        CacheStore.put("location_city_aoiname", null)
        click(R.id.home_camera_mark)
        idle()
        val list = (ShadowDialog.getLatestDialog() as LPMarkDialog).findViewById<RecyclerView>(R.id.recycler_view)!!
        list.scrollToPosition(10)
        idle()
        val item = list.findViewHolderForAdapterPosition(10)!!.itemView
        assertEquals("我在这里", item.findViewById<TextView>(R.id.tv_location).text.toString())
        assertEquals("--", item.findViewById<TextView>(R.id.tv_latitude).text.toString())
    }

    @Test
    fun withoutLocationPermissionTheRequestThenTheTipShow() {
        System.setProperty("standin.location", "广东省,深圳市,南山区,深圳湾公园,深圳湾,440305,22.5186,113.9426")
        // Granting only CAMERA leaves location denied while a location is configured, so an empty
        // cache shows the permission gate held.
        grant(Manifest.permission.CAMERA)
        start()
        assertNull(CacheStore.get("location_city_aoiname")) // nothing located without the permission
        click(R.id.home_camera_mark)
        idle()
        // Without location permission the mark button first shows a dialog fragment tagged
        // BaseDialogFragment; its tv_not_sett button closes it and brings up the location tip,
        // with the template list still showing underneath.
        val request = activity.supportFragmentManager.findFragmentByTag("BaseDialogFragment")!!
        request.requireView().findViewById<View>(R.id.tv_not_sett).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is LPMarkLocationTipDialog)
        assertTrue(ShadowDialog.getShownDialogs().any { it is LPMarkDialog && it.isShowing })
        assertNull(activity.supportFragmentManager.findFragmentByTag("BaseDialogFragment"))
    }

    @Test
    fun burstCyclesOneFiveTenAndShootsAfterTheCountdownUnlessCancelled() {
        grantAll()
        start()
        ShadowDialog.getLatestDialog().dismiss()
        val tip = v<TextView>(R.id.home_camera_tip_continuous_model)
        // Each pair is the expected shot count and tip text after one more click, cycling 1 to 5
        // to 10 to 1 to 5, with the tip shown only for counts above 1.
        for (expected in listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to "", 5 to "5张连拍模式")) {
            click(R.id.home_camera_image_continuous)
            Thread.sleep(550) // the button drops taps within 500 ms
            assertEquals(expected.first, fragment.getPhotographTimes())
            assertEquals(expected.second, tip.text.toString())
            assertEquals(expected.first > 1, shown(R.id.home_camera_tip_continuous))
        }

        // a countdown cancelled after two seconds takes nothing
        click(R.id.home_camera_image_take_picture)
        idle()
        assertEquals(2, fragment.currentViewState)
        assertTrue(shown(R.id.home_camera_image_cancel) && !shown(R.id.home_camera_image_take_picture))
        val chronometer = v<TextView>(R.id.home_camera_chronometer)
        val first = chronometer.text.toString().toInt()
        // The first reading may be 4 or 5 depending on whether a tick has passed; two seconds of
        // looper time later it reads two lower.
        assertTrue(chronometer.isShown && first in 4..5)
        idle(2000)
        assertEquals(first - 2, chronometer.text.toString().toInt())
        click(R.id.home_camera_image_cancel)
        // After cancel the screen is back in state 0, and eight more seconds of idling confirm no
        // delayed shot reaches the album.
        idle(600)
        assertEquals(0, fragment.currentViewState)
        assertTrue(shown(R.id.home_camera_image_take_picture) && !shown(R.id.home_camera_chronometer))
        idle(8000)
        assertEquals(0, albumInserts().size)

        // otherwise five shots follow the countdown, one a second, each saved to the album
        Thread.sleep(1000)
        // The real one-second sleep before this click clears the shutter's tap guard left by the
        // cancelled run.
        click(R.id.home_camera_image_take_picture)
        // 5.2 s of looper time covers the countdown; the five shots are then waited for in real
        // time, since they are written on the camera thread.
        idle(5200)
        assertFalse(shown(R.id.home_camera_chronometer))
        waitFor("five saved shots") { albumInserts().size == 5 && shown(R.id.home_camera_complete_all) }
        assertEquals(List(5) { "image/jpeg" }, albumInserts().map { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        assertEquals(3, fragment.currentViewState)
        assertFalse(shown(R.id.home_camera_image_cancel))
        waitFor("the last shot") { filled(R.id.home_camera_image_show) }
        // A finished burst shows its last shot with the preview made invisible, keeping its place
        // in the layout.
        assertEquals(View.INVISIBLE, v<View>(R.id.home_camera_previewView).visibility)
        // back from the finished burst returns to the preview
        activity.onBackPressed()
        idle(300)
        assertEquals(0, fragment.currentViewState)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leavingDuringABurstCrashesNothing() {
        grantAll()
        start()
        // One click sets the burst to 5; removing the fragment while those shots are still being
        // written checks that their late callbacks find no screen and throw nothing.
        ShadowDialog.getLatestDialog().dismiss()
        click(R.id.home_camera_image_continuous)
        click(R.id.home_camera_image_take_picture)
        idle(10_100) // the countdown and the five shots, still being written on the camera thread
        // commitNow removes the fragment synchronously, so it is gone before the camera thread's
        // callbacks arrive.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        Thread.sleep(2000) // their callbacks come after the camera screen is gone
        // This idle runs those callbacks on the main looper; the test passes as long as none
        // throws.
        idle(1000)
    }

    @Test
    fun collageLayoutFromThePopupFillsItsSlotsShotByShotThenSavesTheWhole() {
        grantAll()
        start()
        ShadowDialog.getLatestDialog().dismiss()
        // The jigsaw button reveals the palaces button, which opens the layout popup that
        // Robolectric keeps as the application's latest popup window.
        click(R.id.home_camera_image_jigsaw)
        assertTrue(shown(R.id.home_camera_image_palaces))
        click(R.id.home_camera_image_palaces)
        idle()
        val popup = shadowOf(activity.application).latestPopupWindow
        assertNotNull(popup)
        popup!!.contentView.findViewById<View>(R.id.popup_jigsaw_three).performClick() // two columns
        idle()
        // The two-column choice is layout type 3, and the preview takes half the camera width so
        // it covers one slot.
        assertEquals(3, fragment.layoutType)
        val preview = v<View>(R.id.home_camera_previewView)
        assertEquals(fragment.cameraSize.width / 2, preview.layoutParams.width)

        click(R.id.home_camera_image_take_picture)
        waitFor("the left slot") { filled(R.id.type_three_camera_image_1) }
        assertFalse(filled(R.id.type_three_camera_image_2))
        // the preview moves over the right slot; nothing to save yet
        assertEquals(Gravity.END, (preview.layoutParams as FrameLayout.LayoutParams).gravity)
        assertTrue(shown(R.id.home_camera_image_take_picture) && !shown(R.id.home_camera_image_upload))

        Thread.sleep(1000) // the shutter drops taps within a second
        click(R.id.home_camera_image_take_picture)
        // The second shot fills the right slot; with both slots filled, upload shows and the
        // preview's gravity returns to START.
        waitFor("the right slot") { filled(R.id.type_three_camera_image_2) }
        assertTrue(shown(R.id.home_camera_image_upload) && !shown(R.id.home_camera_image_take_picture))
        assertEquals(Gravity.START, (preview.layoutParams as FrameLayout.LayoutParams).gravity)

        click(R.id.home_camera_image_upload)
        idle(300)
        // The whole collage is saved as one insert, and both slots are emptied afterwards.
        assertEquals(1, albumInserts().size)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertFalse(filled(R.id.type_three_camera_image_1) || filled(R.id.type_three_camera_image_2))
    }
}
