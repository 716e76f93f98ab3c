/*
 * Covers the single-choice picture picker and the screens that start it. The picker helper
 * launches it with an optional type extra. Tests read started intents from Robolectric's shadow of
 * the activity instead of running the next screen. One test walks each type the picker routes on
 * and checks the target class, the extra it sets and the path it forwards. Another hosts the
 * image-edit fragment and checks what each entry opens. The last covers type 1: the camera tile,
 * toggling a choice, confirming with nothing chosen, and a camera shot landing in the album.
 */
package com.sc.camera.ybxj.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPChoosePicAdapter
import com.sc.camera.ybxj.photo.PhotoTestKit.app
import com.sc.camera.ybxj.photo.PhotoTestKit.clickChild
import com.sc.camera.ybxj.photo.PhotoTestKit.photo
import com.sc.camera.ybxj.photo.PhotoTestKit.savedFiles
import com.sc.camera.ybxj.photo.PhotoTestKit.toast
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.camera.LPHomeCameraActivity
import com.sc.camera.ybxj.ui.camera.LPPictureHcBaseActivity
import com.sc.camera.ybxj.ui.camera.LPSelectPictureBaseVMActivity
import com.sc.camera.ybxj.ui.camera.LPTakeCamBaseActivity
import com.sc.camera.ybxj.ui.crop.LPCropBaseActivity
import com.sc.camera.ybxj.ui.edit.LPImageEditFragment
import com.sc.camera.ybxj.ui.edit.LPPhotoEditBaseActivity
import com.sc.camera.ybxj.ui.home.PhotoFragment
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

/** The single-choice picker of the Photo tab and where it leads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    @Before
    fun setUp() {
        PhotoTestKit.setUp()
    }

    /**
     * For null the type extra is left out, so the picker uses its default; the last test relies on
     * that default showing a camera tile first.
     */
    private fun picker(type: Int?) = Robolectric.buildActivity(LPSelectPictureBaseVMActivity::class.java,
        Intent(app, LPSelectPictureBaseVMActivity::class.java).apply { type?.let { putExtra("type", it) } })
        .setup().get()

    @Test
    fun photoTabTileOpensThePickerAndTheChoiceIsRoutedByType() {
        // A bare FragmentActivity hosts the fragment, so its tile can be clicked without the app's
        // own screens.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PhotoFragment()).commitNow()
        host.findViewById<View>(R.id.im_dehaze).performClick()
        // The tile only starts the picker; the type it passes, 3, is what the picker reads later.
        assertEquals(3, shadowOf(host).nextStartedActivity.getIntExtra("type", 0))

        // This is the only album picture, so position 0 of each picker grid below is this picture,
        // and its path is what every route must forward.
        val path = photo("pic", 80, 60, Color.RED)
        // Maps each picker type to its target activity, the extra name that target reads, and the
        // expected value. Types 11 and 12 share the crop screen; 13 to 16 share the editor.
        val routes = mapOf(
            11 to Triple(LPCropBaseActivity::class.java, "crop_type", 1),
            12 to Triple(LPCropBaseActivity::class.java, "crop_type", 9),
            13 to Triple(LPPhotoEditBaseActivity::class.java, "edit_type", 1),
            14 to Triple(LPPhotoEditBaseActivity::class.java, "edit_type", 2),
            15 to Triple(LPPhotoEditBaseActivity::class.java, "edit_type", 3),
            16 to Triple(LPPhotoEditBaseActivity::class.java, "edit_type", 4),
            2 to Triple(LPPictureHcBaseActivity::class.java, "type", 2)
        )
        // Builds a fresh picker per type, since each one finishes after confirming.
        routes.forEach { (type, route) ->
            val picker = picker(type)
            val grid = picker.findViewById<RecyclerView>(R.id.rv)
            clickChild(grid, 0, R.id.iv_choose_pic)
            picker.findViewById<View>(R.id.tv_sure).performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the start
            // made by the picker it just built.
            val next = shadowOf(picker).nextStartedActivity
            assertEquals(route.first.name, next.component!!.className)
            assertEquals(route.third, next.getIntExtra(route.second, 0))
            assertEquals(path, next.getStringExtra("imageUri"))
            assertTrue(picker.isFinishing)
        }
    }

    @Test
    fun imageEditTabOpensItsScreensWhenHosted() {
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, LPImageEditFragment()).commitNow()
        // Clicks a view in the fragment and takes the intent that the click started.
        fun open(id: Int): Intent {
            host.findViewById<View>(id).performClick()
            return shadowOf(host).nextStartedActivity
        }
        assertEquals(LPChoosePictureBaseActivity::class.java.name, open(R.id.home_camera_image_Lengths).component!!.className)
        // The poster entry and the first sticker item both go through the picker, with types 15
        // and 14, the brush and sticker routes checked above.
        assertEquals(15, open(R.id.ll_hb).getIntExtra("type", 0))
        val stickers = host.findViewById<RecyclerView>(R.id.recycler_jmtz_list)
        clickChild(stickers, 0, 0)
        assertEquals(14, shadowOf(host).nextStartedActivity.getIntExtra("type", 0))
        // The first item of the second list opens the camera screen directly, without the picker.
        clickChild(host.findViewById(R.id.recycler_xksy_list), 0, 0)
        assertEquals(LPHomeCameraActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun singleChoiceCameraTileAndNothingChosen() {
        // two is added last, so it is the newest: it sits at position 1 after the camera tile, and
        // one sits at position 2.
        photo("one", 40, 30, Color.RED)
        val two = photo("two", 40, 30, Color.BLUE)
        val picker = picker(null)
        val grid = picker.findViewById<RecyclerView>(R.id.rv)
        val adapter = grid.adapter as LPChoosePicAdapter
        // type 1: the camera tile first, then the newest picture
        assertEquals(4, adapter.data[0].itemType)
        // Choosing position 2 and then position 1 leaves only two chosen, since the choice is
        // replaced. Tapping 1 again clears it.
        clickChild(grid, 2, R.id.iv_choose_pic)
        clickChild(grid, 1, R.id.iv_choose_pic)
        assertEquals(listOf(two), picker.chooseTwoPicUrlList)
        clickChild(grid, 1, R.id.iv_choose_pic)
        assertTrue(picker.chooseTwoPicUrlList.isEmpty())
        // With nothing chosen, confirming shows the no-photo toast instead of starting a screen.
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", toast())

        // The camera tile starts the camera screen for a result. The reply below carries a shot
        // that was kept out of the album.
        clickChild(grid, 0, R.id.iv_choose_camera)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(LPTakeCamBaseActivity::class.java.name, camera.intent.component!!.className)
        val shot = photo("shot", 40, 30, Color.GREEN, insert = false)
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        // Runs 1.1 s of main-looper time, so the delayed work after the result has run before the
        // album and grid are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // the shot went into the album once and leads the reloaded grid
        val copy = savedFiles().single()
        // The album entry is a byte-for-byte copy of the shot. The grid then holds the camera
        // tile, the shot and the two earlier pictures: 4 rows.
        assertArrayEquals(File(shot).readBytes(), copy.readBytes())
        assertEquals(copy.path, adapter.data[1].url)
        assertEquals(4, adapter.data.size)
    }
}
