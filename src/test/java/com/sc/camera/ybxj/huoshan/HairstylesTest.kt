/*
 * Drives BbfxActivity, opened with type 8 and a generated picture, through one full round trip.
 * Tapping a style tile shows the loading dialog, and the request must end without the fail dialog.
 * The save button must then add exactly one file to the album. The saved image must differ visibly
 * from the input, so a result that only echoes the input picture fails.
 */
package com.sc.camera.ybxj.huoshan

import android.content.Intent
import android.widget.LinearLayout
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.idle
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitForAnswer
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.ui.huoshan.page.BbfxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import android.graphics.BitmapFactory

/** Hairstyles (type 8): a picked hairstyle comes from the Volcano stand-in and is saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HairstylesTest {

    @Test
    fun aHairstyleIsShownAndSaved() {
        HuoshanKit.setUp()
        val picture = HuoshanKit.picture()
        val intent = Intent(RuntimeEnvironment.getApplication(), BbfxActivity::class.java)
            .putExtra("type", 8).putExtra("imageUri", picture)
        val activity = Robolectric.buildActivity(BbfxActivity::class.java, intent).setup().get()
        val styles = activity.findViewById<LinearLayout>(R.id.ll_picture_bbfx_styles)
        // Taps the third child of the styles row to start the request; idle() runs the click's
        // posted work so the loading dialog is already up.
        styles.getChildAt(2).performClick()
        idle()
        assertNotNull(showing(LPLoadingDialog::class.java))
        waitForAnswer()
        assertNull(showing(LPRXMHFailDialog::class.java))

        val before = HuoshanKit.album().size
        click(activity, R.id.tv_picture_bbfx_save)
        assertNotNull(showing(SuccessfullySavedDialog::class.java))
        assertEquals(before + 1, HuoshanKit.album().size)
        val saved = BitmapFactory.decodeFile(HuoshanKit.album().last().path)
        // Pixel (48, 48) of HuoshanKit.picture's gradient is about rgb(152, 168, 114) after JPEG
        // loss. The saved pixel must be more than 30 away in summed channel difference.
        assertTrue(HuoshanKit.farApart(BitmapFactory.decodeFile(picture).getPixel(48, 48), saved.getPixel(48, 48)))
    }
}
