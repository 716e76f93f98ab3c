/*
 * Checks the measuring screen through its back-lens preview colour, its single button's label and
 * the picture view. "锁定" takes a picture, shows it and unbinds the camera. "重新测量" hides it and
 * binds the preview again. A press before the camera is ready leaves the screen browsing, and the
 * help icon opens HelpDialog. Native graphics mode makes Bitmap work run for real and not as
 * shadows.
 */
package com.sc.camera.ybxj.study

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.camera.view.PreviewView
import app.ui.help.HelpDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.study.StudyKit.BACK
import com.sc.camera.ybxj.study.StudyKit.IDLE
import com.sc.camera.ybxj.study.StudyKit.colour
import com.sc.camera.ybxj.study.StudyKit.waitFor
import com.sc.camera.ybxj.ui.study.StudyLJQActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The measuring view; "锁定" shows the taken picture, "重新测量" goes back to the live preview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudyLJQTest {

    /**
     * Launches with an explicit intent naming the activity, then runs setup() through resume and
     * visible.
     */
    private fun start(): StudyLJQActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), StudyLJQActivity::class.java)
        return Robolectric.buildActivity(StudyLJQActivity::class.java, intent).setup().get()
    }

    @Test
    fun lockShowsThePictureAndRemeasureRestartsThePreview() {
        val activity = start()
        val preview = activity.findViewById<PreviewView>(R.id.camera_previewView)
        val button = activity.findViewById<Button>(R.id.bt_down)
        val image = activity.findViewById<ImageView>(R.id.iv_img)
        waitFor("the back preview") { colour(preview) == BACK }

        button.performClick()
        assertEquals("重新测量", button.text.toString())
        // The picture arrives asynchronously, so the test polls until the image view is shown with
        // a drawable; by then the preview is idle.
        waitFor("the picture") { image.visibility == View.VISIBLE && image.drawable != null }
        assertEquals(IDLE, colour(preview))

        // A second tap within two seconds would be dropped, so the test waits before tapping.
        StudyKit.clickAgain(button)
        assertEquals("锁定", button.text.toString())
        assertEquals(View.GONE, image.visibility)
        waitFor("the preview again") { colour(preview) == BACK }
    }

    @Test
    fun lockBeforeTheCameraIsSetUpKeepsBrowsing() {
        // resumed, but the camera provider's answer is still queued on the main thread
        val activity = Robolectric.buildActivity(StudyLJQActivity::class.java).create().start().resume().get()
        val button = activity.findViewById<Button>(R.id.bt_down)
        // The label stays "锁定" because nothing can be taken yet; once the queued camera answer
        // runs, the back preview starts as usual.
        button.performClick()
        assertEquals("锁定", button.text.toString())
        waitFor("the back preview") { colour(activity.findViewById(R.id.camera_previewView)) == BACK }
    }

    @Test
    fun helpOpensTheHelpDialogAndPauseResumeRebinds() {
        val controller = Robolectric.buildActivity(StudyLJQActivity::class.java).setup()
        val activity = controller.get()
        val preview = activity.findViewById<PreviewView>(R.id.camera_previewView)
        activity.findViewById<View>(R.id.iv_sm).performClick()
        StudyKit.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is HelpDialog && dialog.isShowing)

        controller.pause()
        // Pausing unbinds the preview synchronously, and resuming binds the back lens again.
        assertEquals(IDLE, colour(preview))
        controller.resume()
        waitFor("the preview after resume") { colour(preview) == BACK }
    }
}
