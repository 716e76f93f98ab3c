/*
 * Runs LzpxfActivity, the single-picture effect screen, against the test server for types 2, 23
 * and 4. Every test opens it with a generated picture and waits until the loading dialog closes.
 * The save helper checks that the album grew by one and returns the new file's path. Type 2 must
 * show and store a decodable result, type 23 shows four scores and its save button closes the
 * screen, and type 4 must give a different image when the age changes.
 */
package com.sc.camera.ybxj.huoshan

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitFor
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitForAnswer
import com.sc.camera.ybxj.ui.huoshan.dialog.LPAgeSelectDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.ui.huoshan.page.LzpxfActivity
import com.sc.camera.ybxj.ui.huoshan.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The one-picture effects (old photo, beauty, age, cutout, style, enhance) and the type 23 scores. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEffectsTest {

    @Before
    fun setUp() {
        HuoshanKit.setUp()
    }

    private fun open(type: Int, age: Int = 5): LzpxfActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LzpxfActivity::class.java)
            .putExtra("type", type).putExtra("target_age", age).putExtra("imageUri", HuoshanKit.picture())
        // The request starts during setup, so the screen is returned only after waitForAnswer sees
        // no loading dialog.
        return Robolectric.buildActivity(LzpxfActivity::class.java, intent).setup().get().also { waitForAnswer() }
    }

    private fun save(activity: LzpxfActivity): String {
        val before = HuoshanKit.album().size
        click(activity, R.id.tv_picture_lzpxf_save)
        assertNotNull(showing(SuccessfullySavedDialog::class.java))
        assertEquals(before + 1, HuoshanKit.album().size)
        // The album lists newest last, so the last file is the one just saved.
        return HuoshanKit.album().last().path
    }

    /**
     * Reads the middle pixel, using the width and height of the decoded file rather than a fixed
     * size.
     */
    private fun centre(path: String) = BitmapFactory.decodeFile(path).let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun theProcessedPictureIsShownAndSaved() {
        val activity = open(2)
        assertNull(showing(LPRXMHFailDialog::class.java))
        waitFor("the result shown") { activity.findViewById<ImageView>(R.id.iv_picture_lzpxf_picture).drawable != null }
        val saved = save(activity)
        assertTrue(HuoshanKit.decodes(java.io.File(saved)))
        // Saving also records the path at the head of the templates list.
        assertEquals(saved, CacheStore.getDataList<String>("templates").first())
    }

    @Test
    fun scoresArePanelledAndDoneCloses() {
        val activity = open(23)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.ly_pf).visibility)
        for (id in listOf(R.id.tv_score_detail, R.id.stv_core_aesthetics_v2, R.id.tv_score_luma, R.id.tv_score_face)) {
            val score = activity.findViewById<TextView>(id).text.toString()
            // Each score needs exactly two decimals and a value from 0 to 10; for example 7.35
            // passes, while 7.3 or 12.00 fails.
            assertTrue(score, Regex("\\d+\\.\\d\\d").matches(score) && score.toDouble() in 0.0..10.0)
        }
        assertEquals("完成", activity.findViewById<TextView>(R.id.tv_picture_lzpxf_save).text.toString())
        click(activity, R.id.tv_picture_lzpxf_save)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherAgeAsksAgain() {
        val activity = open(4)
        val label = activity.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        assertEquals("5岁的你", label.text.toString())
        val young = centre(save(activity))

        click(activity, R.id.tv_picture_lzpxf_age_select)
        val dialog = showing(LPAgeSelectDialog::class.java)!!
        // Wheel entry 1 is the age later shown as 70. Confirming relabels the screen and starts a
        // new request.
        dialog.findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(1)
        dialog.findViewById<TextView>(R.id.tv_age_select_sure).performClick()
        assertEquals("70岁的你", label.text.toString())
        assertNotNull(showing(LPLoadingDialog::class.java))
        waitForAnswer()
        Thread.sleep(2100) // the save button drops clicks within 2 s of the last one
        // young is the centre pixel of the first save at age 5; the second save must differ from
        // it by more than 30 summed channel points.
        assertTrue(HuoshanKit.farApart(young, centre(save(activity))))
    }
}
