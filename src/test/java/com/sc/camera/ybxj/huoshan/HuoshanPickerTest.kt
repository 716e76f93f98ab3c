/*
 * Checks LPSelectPictureBaseVMActivity, the picture grid that feeds the effect screens. Each test
 * first writes two pictures into the album, so the grid holds a camera tile at position 0 and
 * those two pictures after it. A chosen picture and the type extra go on to the screen for that
 * type: RxtxActivity for 22, and LzpxfActivity for 4 after an age dialog. The camera tile starts
 * LPTakeCamBaseActivity for a result, or shows a permission dialog when the camera permission is
 * denied.
 */
package com.sc.camera.ybxj.huoshan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.permission.dialog.PermissionTipDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.idle
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.ui.camera.LPTakeCamBaseActivity
import com.sc.camera.ybxj.ui.huoshan.camera.LPSelectPictureBaseVMActivity
import com.sc.camera.ybxj.ui.huoshan.dialog.LPAgeSelectDialog
import com.sc.camera.ybxj.ui.huoshan.page.LzpxfActivity
import com.sc.camera.ybxj.ui.huoshan.page.RxtxActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The AI picker lists the device's pictures, takes one by camera, and opens the effect of its type. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HuoshanPickerTest {
    private lateinit var older: String
    private lateinit var newer: String

    @Before
    fun setUp() {
        HuoshanKit.setUp()
        // Older is added first, yet the grid shows newer at position 1, so the listing runs newest
        // first.
        older = TestEnv.addToAlbum(File(HuoshanKit.picture("older.jpg"))).path
        newer = TestEnv.addToAlbum(File(HuoshanKit.picture("newer.png"))).path
    }

    private fun open(type: Int) = Robolectric.buildActivity(LPSelectPictureBaseVMActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LPSelectPictureBaseVMActivity::class.java).putExtra("type", type)).setup().get()

    private fun tapCell(activity: Activity, position: Int, child: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        // RecyclerView creates view holders only during layout. Measuring and laying it out at a
        // fixed 1080 by 1920 is what lets findViewHolderForAdapterPosition return a holder below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(child).performClick()
        idle()
    }

    @Test
    fun aChosenPictureOpensItsEffect() {
        val activity = open(22)
        // The camera tile plus the two album pictures.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)

        click(activity, R.id.tv_sure)
        // Confirming with nothing selected only shows a toast and starts no screen.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        tapCell(activity, 1, R.id.iv_choose_pic)
        Thread.sleep(2100) // the button drops clicks within 2 s of the last one
        click(activity, R.id.tv_sure)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RxtxActivity::class.java.name, next.component!!.className)
        assertEquals(newer, next.getStringExtra("imageUri"))
        assertEquals(22, next.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCameraTilePicksTheTakenPictureAndAgeIsAskedForType4() {
        val activity = open(4)
        tapCell(activity, 0, R.id.iv_choose_camera)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LPTakeCamBaseActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isTake", false))
        // Robolectric records this launch in both lists. Draining this one as well keeps the later
        // peekNextStartedActivity check from seeing the camera screen.
        shadowOf(activity).nextStartedActivity // the camera screen, taken from the list of started screens

        val taken = HuoshanKit.picture("taken.jpg")
        val open = ShadowCloseGuard.getErrors().size
        // Returns RESULT_OK with the new picture's path, which makes the screen put it in the
        // album and reload the grid.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", taken))
        idle()
        assertEquals(3, HuoshanKit.album().size) // the taken picture went into the album
        // Advancing the main looper clock by one second runs any delayed work from the reload
        // before the close-guard errors are counted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(open, ShadowCloseGuard.getErrors().size) // the reloaded list left no cursor open
        click(activity, R.id.tv_sure)
        // For type 4, confirming opens the age dialog instead of the next screen; pressing its
        // confirm button without touching the wheel sends target_age 5.
        val age = showing(LPAgeSelectDialog::class.java)!!
        assertNull(shadowOf(activity).peekNextStartedActivity())
        age.findViewById<TextView>(R.id.tv_age_select_sure).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LzpxfActivity::class.java.name, next.component!!.className)
        assertEquals(taken, next.getStringExtra("imageUri"))
        assertEquals(5, next.getIntExtra("target_age", 0))
    }

    @Test
    fun theCameraTileAsksForTheCameraPermission() {
        // Denial is set before the screen opens, so the tile's permission check fails and a tip
        // dialog appears instead of the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val activity = open(22)
        tapCell(activity, 0, R.id.iv_choose_camera)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertNotNull(showing(PermissionTipDialog::class.java))
    }
}
