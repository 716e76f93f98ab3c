/*
 * Runs RxtxActivity with type 22 through all seven style tiles in turn. After each tile it waits
 * for the loading dialog to close and checks that no fail dialog appeared. Each tile fills its own
 * bitmap field on the screen, and all seven must be set afterwards. Saving then adds one album
 * file whose path also heads the templates list in CacheStore.
 */
package com.sc.camera.ybxj.huoshan

import android.content.Intent
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitForAnswer
import com.sc.camera.ybxj.ui.huoshan.dialog.LPRXMHFailDialog
import com.sc.camera.ybxj.ui.huoshan.dialog.SuccessfullySavedDialog
import com.sc.camera.ybxj.ui.huoshan.page.RxtxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Portrait effects (type 22): each of the seven styles comes from the Volcano stand-in; the shown one is saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortraitEffectsTest {

    @Test
    fun everyStyleComesAndTheLastIsSaved() {
        HuoshanKit.setUp()
        val intent = Intent(RuntimeEnvironment.getApplication(), RxtxActivity::class.java)
            .putExtra("type", 22).putExtra("imageUri", HuoshanKit.picture())
        val activity = Robolectric.buildActivity(RxtxActivity::class.java, intent).setup().get()
        val tiles = listOf(R.id.rl_picture_rxtx_prs, R.id.rl_picture_rxtx_3dkt, R.id.rl_picture_rxtx_tianshi,
            R.id.rl_picture_rxtx_emo, R.id.rl_picture_rxtx_mmf, R.id.rl_picture_rxtx_bpf, R.id.rl_picture_rxtx_fsh)
        // Waiting inside the loop keeps one request in flight at a time, so a fail dialog can be
        // tied to the tile just clicked.
        for (tile in tiles) {
            click(activity, tile)
            waitForAnswer()
            assertNull(showing(LPRXMHFailDialog::class.java))
        }
        val results = with(activity) { listOf(bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6, bitmap7) }
        results.forEach { assertNotNull(it) }

        val before = HuoshanKit.album().size
        // The save button here reuses the tv_picture_bbfx_save id also used on BbfxActivity.
        click(activity, R.id.tv_picture_bbfx_save)
        assertNotNull(showing(SuccessfullySavedDialog::class.java))
        assertEquals(before + 1, HuoshanKit.album().size)
        assertEquals(HuoshanKit.album().last().path, CacheStore.getDataList<String>("templates").first())
    }
}
