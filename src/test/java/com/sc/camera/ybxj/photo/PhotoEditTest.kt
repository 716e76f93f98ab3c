/*
 * Exercises the photo editor in three modes, text watermark, stickers and brush, chosen by the
 * edit_type extra, and checks the bitmap it saves to the album. The at helper turns picture pixels
 * of the fitted 400 x 400 source into view coordinates. The kit's drag feeds those points to the
 * edit view as touches. The save helper taps save, expects the success toast and the activity
 * finishing, then returns the single new album picture. Pixel checks go through near and isRed so
 * that JPEG noise does not fail them.
 */
package com.sc.camera.ybxj.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.photo.PhotoTestKit.app
import com.sc.camera.ybxj.photo.PhotoTestKit.clickChild
import com.sc.camera.ybxj.photo.PhotoTestKit.drag
import com.sc.camera.ybxj.photo.PhotoTestKit.isRed
import com.sc.camera.ybxj.photo.PhotoTestKit.near
import com.sc.camera.ybxj.photo.PhotoTestKit.photo
import com.sc.camera.ybxj.photo.PhotoTestKit.saved
import com.sc.camera.ybxj.photo.PhotoTestKit.toast
import com.sc.camera.ybxj.ui.edit.LPPhotoEditBaseActivity
import com.sc.camera.ybxj.ui.edit.PhotoEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlin.math.min

/** The photo editor for text (1), stickers (2), brush (3), saving to the album. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditTest {
    @Before
    fun setUp() {
        PhotoTestKit.setUp()
    }

    /**
     * Creates and resumes the editor, so its views are measured before any touch is computed.
     */
    private fun edit(type: Int, path: String) = Robolectric.buildActivity(LPPhotoEditBaseActivity::class.java,
        Intent(app, LPPhotoEditBaseActivity::class.java).putExtra("edit_type", type).putExtra("imageUri", path))
        .setup().get()

    /** A touch at picture pixel (x, y) of a 400 x 400 picture. */
    private fun at(view: View, x: Float, y: Float): Pair<Float, Float> {
        // For the square picture the scale is the smaller of width/400 and height/400, and the
        // offsets centre it. On a 1080 x 1500 view the scale is 2.7, so picture pixel (200, 200)
        // maps to (540, 210 + 540 = 750).
        val scale = min(view.width / 400f, view.height / 400f)
        return (view.width - 400 * scale) / 2 + x * scale to (view.height - 400 * scale) / 2 + y * scale
    }

    private fun save(activity: LPPhotoEditBaseActivity): Bitmap {
        activity.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("保存成功", toast())
        assertTrue(activity.isFinishing)
        return saved().single()
    }

    @Test
    fun textWatermarkIsLaidOverThePicture() {
        val activity = edit(1, photo("white", 400, 400, Color.WHITE))
        val view = activity.findViewById<PhotoEditView>(R.id.edit_view)
        val before = view.picture
        // Text mode opens the watermark dialog on start. Confirming it while it is empty leaves
        // the picture object as it was, which assertSame checks by identity.
        val empty = ShadowDialog.getLatestDialog()
        assertEquals("添加水印", empty.findViewById<TextView>(R.id.tv_title).text)
        empty.findViewById<View>(R.id.tv_confirm).performClick()
        assertSame(before, view.picture)

        // The text button opens the dialog again, and ShadowDialog.getLatestDialog then returns
        // this new one.
        activity.findViewById<View>(R.id.tv_edit_text).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText("水印水印水印")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        val image = save(activity)
        // Samples every fourth pixel in both directions, 100 x 100 = 10000 samples, and counts
        // those not near white. The text must therefore cover more than 50 samples.
        val marked = (0 until 400 step 4).sumOf { x -> (0 until 400 step 4).count { y -> !near(Color.WHITE, image.getPixel(x, y)) } }
        assertTrue(marked > 50)
    }

    @Test
    fun stickersArePlacedMovedDeletedAndSaved() {
        val activity = edit(2, photo("white", 400, 400, Color.WHITE))
        val view = activity.findViewById<PhotoEditView>(R.id.edit_view)
        val list = activity.findViewById<RecyclerView>(R.id.rv_edit_sticker)
        // Tapping the first sticker item adds exactly one sticker, centred on the picture at x
        // 200.
        clickChild(list, 0, 0)
        val sticker = view.stickers.single()
        assertEquals(200, sticker.position.x)
        // Dragging from the sticker centre moves it by the drag's total offset, 50 and 60 picture
        // pixels, within 2.
        drag(view, at(view, 200f, 200f), at(view, 230f, 230f), at(view, 250f, 260f))
        assertEquals(250f, sticker.position.x.toFloat(), 2f)
        assertEquals(260f, sticker.position.y.toFloat(), 2f)
        // the delete handle sits outside the top-left corner
        val corner = sticker.topLeftCorner
        // A touch 12 picture pixels up and left of the corner, with no movement, hits the delete
        // handle and empties the list.
        val handle = at(view, corner.x - 12, corner.y - 12)
        drag(view, handle, handle)
        assertTrue(view.stickers.isEmpty())

        // A fresh sticker is added and saved. Its centre pixel must be red, while pixel (20, 20),
        // far from it, stays white.
        clickChild(list, 0, 0)
        val image = save(activity)
        assertTrue(isRed(image.getPixel(200, 200)))
        assertTrue(near(Color.WHITE, image.getPixel(20, 20)))
    }

    @Test
    fun brushDrawsInTheChosenColour() {
        val brush = edit(3, photo("white", 400, 400, Color.WHITE))
        val view = brush.findViewById<PhotoEditView>(R.id.edit_view)
        // Picks the second colour swatch before drawing. The check below wants high red, fairly
        // high green and low blue.
        brush.findViewById<LinearLayout>(R.id.ll_edit_colors).getChildAt(1).performClick()
        // This horizontal stroke along row 200 crosses the centre pixel that is read after saving.
        drag(view, at(view, 50f, 200f), at(view, 200f, 200f), at(view, 350f, 200f))
        val drawn = save(brush).getPixel(200, 200)
        assertTrue(Color.red(drawn) > 200 && Color.green(drawn) > 170 && Color.blue(drawn) < 80)
    }
}
