/*
 * Runs LPHSRxmhPictureHcActivity for type 1 on a picture from HuoshanKit, and uses the HuoshanKit
 * helpers to wait while a style request is answered. Tapping a style tile shows LPLoadingDialog,
 * and a good answer fills bitmap1 and then the result ImageView. Saving adds exactly one decodable
 * image to HuoshanKit.album(). The second test checks that a style already received is not
 * requested again. It also checks that a refused key, stored as sk in CacheStore, brings up
 * LPRXMHFailDialog.
 */
package com.sc.camera.ybxj.huoshan

import android.content.Intent
import android.widget.ImageView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitFor
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitForAnswer
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.ui.huoshan.page.LPHSRxmhPictureHcActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Comic face (type 1), five styles from the Volcano stand-in, each kept once it came. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComicFaceTest {
    private lateinit var activity: LPHSRxmhPictureHcActivity

    @Before
    fun setUp() {
        // HuoshanKit.setUp runs before the activity is built, so the activity starts against the
        // state it prepares.
        HuoshanKit.setUp()
        val intent = Intent(RuntimeEnvironment.getApplication(), LPHSRxmhPictureHcActivity::class.java)
            .putExtra("type", 1).putExtra("imageUri", HuoshanKit.picture())
        activity = Robolectric.buildActivity(LPHSRxmhPictureHcActivity::class.java, intent).setup().get()
    }

    @Test
    fun aStyleIsShownAndSaved() {
        click(activity, R.id.rl_rmf)
        assertNotNull(showing(LPLoadingDialog::class.java))
        waitForAnswer()
        assertNull(showing(LPRXMHFailDialog::class.java))
        assertNotNull(activity.bitmap1)
        // The drawable can arrive after the answer itself, so the test polls for it instead of
        // asserting at once.
        waitFor("the result shown") { activity.findViewById<ImageView>(R.id.iv_picture).drawable != null }

        // Counting first lets the check below demand exactly one new album entry.
        val before = HuoshanKit.album().size
        click(activity, R.id.tv_save)
        assertNotNull(showing(SuccessfullySavedDialog::class.java))
        assertEquals(before + 1, HuoshanKit.album().size)
        assertTrue(HuoshanKit.decodes(HuoshanKit.album().last()))
    }

    @Test
    fun aStyleIsAskedOnceAndARefusedKeyShowsTheFailDialog() {
        click(activity, R.id.rl_rmf)
        waitForAnswer()
        val first = activity.bitmap1
        // Changing sk after the first answer affects only later requests, so the rmf result
        // already held must stay as it is.
        CacheStore.put("sk", "refused")

        click(activity, R.id.rl_yutu)
        Thread.sleep(2100) // the tile drops clicks within 2 s of the last one
        // Returning to rmf must show no loading dialog and keep the same bitmap instance, which
        // proves the earlier answer was reused rather than fetched again.
        click(activity, R.id.rl_rmf)
        assertNull(showing(LPLoadingDialog::class.java))
        assertSame(first, activity.bitmap1)

        click(activity, R.id.rl_qtrmf)
        waitForAnswer()
        assertNotNull(showing(LPRXMHFailDialog::class.java))
        assertNull(activity.bitmap2)
    }
}
