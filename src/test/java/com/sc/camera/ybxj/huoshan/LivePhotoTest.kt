/*
 * Exercises HzpActivity with type 5, which uploads a picture and plays the video that comes back.
 * The success test compares the played file with the bytes the test server last sent, then with
 * the saved album file, so any change to the bytes fails it. Both failure tests put a wrong sk
 * into CacheStore before the screen starts. With the screen open the fail dialog shows and no
 * video is set; if the screen is closed first, no dialog may appear.
 */
package com.sc.camera.ybxj.huoshan

import android.content.Intent
import android.view.View
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitForAnswer
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.ui.huoshan.page.HzpActivity
import com.sc.camera.ybxj.ui.huoshan.view.CustomerVideoView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVideoView
import java.io.File

/** Live photo (type 5): the picture goes up, the video comes back byte for byte, plays, and is saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LivePhotoTest {

    @Before
    fun setUp() {
        HuoshanKit.setUp()
    }

    @Test
    fun theVideoPlaysAndIsSaved() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HzpActivity::class.java)
            .putExtra("type", 5).putExtra("imageUri", HuoshanKit.picture())
        val activity = Robolectric.buildActivity(HzpActivity::class.java, intent).setup().get()
        waitForAnswer()
        assertNull(showing(LPRXMHFailDialog::class.java))
        val video = activity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        assertEquals(View.VISIBLE, video.visibility)
        // The video view's path points at the downloaded file, which the next assertion reads.
        val file = File(shadowOf(video).videoPath)
        assertArrayEquals(TestEnv.server.lastVideo(), file.readBytes())
        // The shadow reports START as its current state, so the screen has begun playback and not
        // only prepared it.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        val before = HuoshanKit.album().size
        click(activity, R.id.tv_picture_hzp_save)
        assertNotNull(showing(SuccessfullySavedDialog::class.java))
        assertEquals(before + 1, HuoshanKit.album().size)
        assertArrayEquals(file.readBytes(), HuoshanKit.album().last().readBytes())
    }

    /** The live-photo screen started with a secret key the stand-in refuses. */
    private fun withWrongSecret(): HzpActivity {
        // Overwrites the sk that setUp cached, so the request is refused.
        CacheStore.put("sk", "wrong")
        val intent = Intent(RuntimeEnvironment.getApplication(), HzpActivity::class.java)
            .putExtra("type", 5).putExtra("imageUri", HuoshanKit.picture())
        return Robolectric.buildActivity(HzpActivity::class.java, intent).setup().get()
    }

    @Test
    fun aWrongSecretIsRefusedWithTheFailDialog() {
        val activity = withWrongSecret()
        waitForAnswer()
        assertNotNull(showing(LPRXMHFailDialog::class.java))
        // A null path means the screen never handed a video to the view.
        assertNull(shadowOf(activity.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)).videoPath)
    }

    @Test
    fun aFailureAfterTheScreenIsClosedShowsNoDialog() {
        // Closing right after start means the refusal arrives after the screen is gone;
        // waitForAnswer still waits for the loading dialog to disappear.
        click(withWrongSecret(), R.id.iv_picture_hzp_close)
        waitForAnswer()
        assertNull(showing(LPRXMHFailDialog::class.java))
    }
}
