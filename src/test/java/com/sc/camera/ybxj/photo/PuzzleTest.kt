/*
 * Tests the multi-picture chooser and the long-image puzzle screen it starts. The chooser records
 * pictures in tap order, refuses pictures it judges too large, limits how many may be started, and
 * mirrors the selection in a strip below the grid. The puzzle screen stacks the pictures and asks
 * through a dialog before saving or leaving. Its RESULT_OK closes the chooser. The puzzle helper
 * starts the puzzle screen straight from a list of paths, skipping the chooser. Each test resets
 * the kit, so saved() sees only what the puzzle screen writes.
 */
package com.sc.camera.ybxj.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.adapter.LPCheckedPicAdapter
import com.sc.camera.ybxj.adapter.LPMultiChoosePicAdapter
import com.sc.camera.ybxj.photo.PhotoTestKit.app
import com.sc.camera.ybxj.photo.PhotoTestKit.clickChild
import com.sc.camera.ybxj.photo.PhotoTestKit.isRed
import com.sc.camera.ybxj.photo.PhotoTestKit.photo
import com.sc.camera.ybxj.photo.PhotoTestKit.saved
import com.sc.camera.ybxj.photo.PhotoTestKit.toast
import com.sc.camera.ybxj.photo.PhotoTestKit.waitFor
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.camera.LPPuzzleBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The puzzle chooser and the long image it leads to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleTest {
    @Before
    fun setUp() {
        PhotoTestKit.setUp()
    }

    /**
     * Passes the paths as the imageUriList string list, the same extra the chooser sends.
     */
    private fun puzzle(vararg paths: String) = Robolectric.buildActivity(LPPuzzleBaseActivity::class.java,
        Intent(app, LPPuzzleBaseActivity::class.java).putStringArrayListExtra("imageUriList", arrayListOf(*paths)))
        .setup().get()

    @Test
    fun tappedPicturesAreJoinedSavedAndCloseTheChooser() {
        val red = photo("red", 100, 50, Color.RED)
        val blue = photo("blue", 200, 100, Color.BLUE)
        val chooser = Robolectric.buildActivity(LPChoosePictureBaseActivity::class.java).setup().get()
        val grid = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // newest first: blue at 0, red at 1; red is tapped first
        clickChild(grid, 1, R.id.item_choose_picture_pic)
        clickChild(grid, 0, R.id.item_choose_picture_pic)
        chooser.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        // waitFor keeps idling the main looper until an intent started for a result is pending.
        waitFor { shadowOf(chooser).peekNextStartedActivityForResult() != null }
        val started = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(listOf(red, blue), started.intent.getStringArrayListExtra("imageUriList"))

        // The puzzle is built from the chooser's own intent, so it receives the same list.
        val puzzle = Robolectric.buildActivity(LPPuzzleBaseActivity::class.java, started.intent).setup().get()
        puzzle.findViewById<View>(R.id.tv_save).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否观看视频保存至本地？", dialog.findViewById<TextView>(R.id.dialog_puzzle_content).text)
        // Confirming the dialog saves the image, sets RESULT_OK and finishes.
        dialog.findViewById<View>(R.id.dialog_puzzle_sure).performClick()
        assertEquals("保存成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        assertTrue(puzzle.isFinishing)
        // red 100x50 on top of blue scaled from 200x100 to 100x50
        val image = saved().single()
        // Both widths become 100, so blue is scaled by 0.5 to 100 x 50 and the height is 50 + 50 =
        // 100. Pixel (50, 20) lies in red and (50, 80) in blue.
        assertEquals(100, image.width)
        assertEquals(100, image.height)
        assertTrue(isRed(image.getPixel(50, 20)))
        assertTrue(Color.blue(image.getPixel(50, 80)) > 200)

        // Feeding RESULT_OK back to the chooser makes it finish as well.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun chooserTakesTwoToSixInTapOrderAndTheStripDeletes() {
        (1..7).forEach { photo("p$it", 40, 30, Color.GREEN) }
        // This tall picture is the newest, at position 0, and the chooser refuses it with the
        // too-large toast.
        photo("tall", 10, 3001, Color.GREEN)
        val chooser = Robolectric.buildActivity(LPChoosePictureBaseActivity::class.java).setup().get()
        val grid = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val count = chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        val start = chooser.findViewById<View>(R.id.choose_picture_start_puzzle)
        clickChild(grid, 0, R.id.item_choose_picture_pic)
        assertEquals("该图片过大，请选择其他图片", toast())
        // One picture is too few, so start shows the at-least-two toast.
        clickChild(grid, 3, R.id.item_choose_picture_pic)
        start.performClick()
        assertEquals("请选择至少2张图片", toast())
        // Six more taps make seven, one above the cap of six.
        listOf(1, 2, 4, 5, 6, 7).forEach { clickChild(grid, it, R.id.item_choose_picture_pic) }
        assertEquals("7", count.text)
        Thread.sleep(2100) // the button takes one click in two seconds
        start.performClick()
        // Over the cap the chooser stays open and starts nothing.
        assertEquals("图片不能超过6张", toast())
        assertFalse(chooser.isFinishing)

        val urls = (grid.adapter as LPMultiChoosePicAdapter).data.map { it.url }
        val strip = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        val checked = strip.adapter as LPCheckedPicAdapter
        // The strip lists the urls in tap order, so position 3 comes first.
        assertEquals(listOf(3, 1, 2, 4, 5, 6, 7).map { urls[it] }, checked.data)
        // Deleting from the strip also unchecks grid item 3.
        clickChild(strip, 0, R.id.iv_checked_delete)
        assertEquals(listOf(1, 2, 4, 5, 6, 7).map { urls[it] }, checked.data)
        assertFalse((grid.adapter as LPMultiChoosePicAdapter).data[3].isChecked)
        // Tapping a checked grid item removes it from the strip; five remain and the counter
        // follows.
        clickChild(grid, 1, R.id.item_choose_picture_pic)
        assertEquals(listOf(2, 4, 5, 6, 7).map { urls[it] }, checked.data)
        assertEquals("5", count.text)
    }

    @Test
    fun comingBackToTheChooserKeepsItsSelection() {
        val red = photo("red", 40, 30, Color.RED)
        // Keeps the controller, so the lifecycle can be driven after setup.
        val controller = Robolectric.buildActivity(LPChoosePictureBaseActivity::class.java).setup()
        val grid = controller.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val checked = controller.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter as LPCheckedPicAdapter
        clickChild(grid, 0, R.id.item_choose_picture_pic)
        controller.pause().stop().restart().resume() // e.g. back from the puzzle screen: the list reloads
        // The reloaded list keeps red checked. Tapping it takes it out of the strip, and a second
        // tap puts it back.
        assertTrue((grid.adapter as LPMultiChoosePicAdapter).data[0].isChecked)
        clickChild(grid, 0, R.id.item_choose_picture_pic)
        assertEquals(emptyList<String>(), checked.data)
        clickChild(grid, 0, R.id.item_choose_picture_pic)
        assertEquals(listOf(red), checked.data)
    }

    @Test
    fun leavingUnsavedAsksAndCancelLeavesWithoutSaving() {
        // Two album photos are passed straight to the puzzle screen.
        val puzzle = puzzle(photo("a", 60, 40, Color.RED), photo("b", 60, 40, Color.BLUE))
        puzzle.findViewById<View>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("拼接的长图还未保存，是否看视频保存？", dialog.findViewById<TextView>(R.id.dialog_puzzle_content).text)
        // Cancel leaves with RESULT_CANCELED and saves nothing.
        dialog.findViewById<View>(R.id.dialog_puzzle_cancel).performClick()
        assertTrue(puzzle.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(puzzle).resultCode)
        assertTrue(saved().isEmpty())

        // A path to a file that was never written makes the puzzle fail at start: it shows a toast
        // and finishes.
        val unreadable = puzzle(app.cacheDir.path + "/missing.jpg")
        assertEquals("拼图失败，请重新选择图片", toast())
        assertTrue(unreadable.isFinishing)
    }
}
