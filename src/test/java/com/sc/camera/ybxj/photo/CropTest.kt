/*
 * Drives the crop screen through Robolectric the way the picker opens it, with a crop_type extra
 * and an image path, then checks what reaches the album. Each test first resets the shared kit, so
 * saved() returns only pictures written after the source photo. The crop helper creates and
 * resumes the activity before any view is read. One test drags the frame and compares the saved
 * size; the other saves nine tiles and then opens a path that was never written.
 */
package com.sc.camera.ybxj.photo

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.photo.PhotoTestKit.app
import com.sc.camera.ybxj.photo.PhotoTestKit.drag
import com.sc.camera.ybxj.photo.PhotoTestKit.photo
import com.sc.camera.ybxj.photo.PhotoTestKit.saved
import com.sc.camera.ybxj.photo.PhotoTestKit.toast
import com.sc.camera.ybxj.ui.crop.CropView
import com.sc.camera.ybxj.ui.crop.LPCropBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.min

/** Crop (crop_type 1) and nine-grid cut (crop_type 9), as the picker starts them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {
    @Before
    fun setUp() {
        PhotoTestKit.setUp()
    }

    /**
     * Runs create, start and resume, so the crop view is laid out and has a size before the test
     * reads its width and height.
     */
    private fun crop(type: Int, path: String) = Robolectric.buildActivity(LPCropBaseActivity::class.java,
        Intent(app, LPCropBaseActivity::class.java).putExtra("crop_type", type).putExtra("imageUri", path))
        .setup().get()

    @Test
    fun cropSavesTheFramedPart() {
        val activity = crop(1, photo("wide", 400, 200, Color.RED))
        val view = activity.findViewById<CropView>(R.id.crop_view)
        // the frame starts on the whole fitted picture: drag its bottom-right corner to the middle
        val scale = min(view.width / 400f, view.height / 200f)
        val left = (view.width - 400 * scale) / 2
        val top = (view.height - 200 * scale) / 2
        // The drag runs from the picture's bottom-right corner through a midway point to its
        // centre, at picture pixel (200, 100). The frame then covers the top-left quarter, 200 x
        // 100 of the 400 x 200 source.
        drag(view, left + 400 * scale to top + 200 * scale, left + 300 * scale to top + 150 * scale,
            left + 200 * scale to top + 100 * scale)
        activity.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("保存成功", toast())
        assertTrue(activity.isFinishing)
        val image = saved().single()
        // The 3 pixel tolerance absorbs rounding between view and picture coordinates.
        assertEquals(200f, image.width.toFloat(), 3f)
        assertEquals(100f, image.height.toFloat(), 3f)
    }

    @Test
    fun nineGridSavesNineTilesOfTheSquare() {
        // There is no drag here. Each saved tile is 80 x 80, one third of 240, the shorter side of
        // the 300 x 240 picture, so the square takes that side.
        val activity = crop(9, photo("pic", 300, 240, Color.BLUE))
        activity.findViewById<View>(R.id.tv_save).performClick()
        val tiles = saved()
        assertEquals(9, tiles.size)
        tiles.forEach {
            assertEquals(80, it.width)
            assertEquals(80, it.height)
        }

        // The file is never written, so the screen shows its load-error toast and finishes during
        // setup.
        val unreadable = crop(1, app.cacheDir.path + "/missing.jpg")
        assertEquals("该图片显示错误，请选择其他图片", toast())
        assertTrue(unreadable.isFinishing)
    }
}
