/*
 * Drives LPTakeCamBaseActivity under Robolectric through both of its exits, using the isTake
 * intent a picker would send. Each test builds a fresh activity with start(), clicks one button,
 * and reads the outcome through the activity's shadow. The shutter path must finish with RESULT_OK
 * and an "imageUri" string naming a file that BitmapFactory reads as a JPEG with a positive width.
 * The close path must finish with RESULT_CANCELED and no result intent.
 */
package com.sc.camera.ybxj.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.camera.LPTakeCamBaseActivity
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
import java.io.File

/** The pickers' camera takes one picture and hands it back as "imageUri". */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LPTakeCamTest {

    /**
     * setup() runs create, start and resume, so the layout and its click listeners exist before
     * the returned activity is used.
     */
    private fun start(): LPTakeCamBaseActivity {
        // The intent the pickers build before startActivityForResult(intent, TAKEPICTURE).
        val intent = Intent(RuntimeEnvironment.getApplication(), LPTakeCamBaseActivity::class.java)
            .putExtra("isTake", true)
        return Robolectric.buildActivity(LPTakeCamBaseActivity::class.java, intent).setup().get()
    }

    @Test
    fun theShutterReturnsResultOkWithTheJpegPath() {
        val activity = start()
        // Idling before the click lets posted setup work run first, and idling after it lets any
        // work the click posts to the main thread finish before the result is checked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.take_cam_shutter).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(path).isFile)
        // inJustDecodeBounds reads only the header, so outMimeType and outWidth are filled without
        // allocating pixels. A file BitmapFactory cannot decode leaves outWidth at -1 and fails
        // the width check.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        assertEquals("image/jpeg", options.outMimeType)
        assertTrue(options.outWidth > 0)
    }

    @Test
    fun closeReturnsNoPicture() {
        val activity = start()
        // There is no looper idle here, so the canceled result must already be set when
        // performClick returns.
        activity.findViewById<View>(R.id.take_cam_close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }
}
