/*
 * Checks the mirror screen by reading the PreviewView's background colour, which tells idle, back
 * lens and front lens apart. With camera permission the screen opens on the front lens, and the
 * switch toggles it. Pausing unbinds at once, and resuming rebinds. Without the permission no lens
 * is ever bound, even across pause and resume.
 */
package com.sc.camera.ybxj.study

import android.Manifest
import android.view.View
import androidx.camera.view.PreviewView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.study.StudyKit.BACK
import com.sc.camera.ybxj.study.StudyKit.FRONT
import com.sc.camera.ybxj.study.StudyKit.IDLE
import com.sc.camera.ybxj.study.StudyKit.colour
import com.sc.camera.ybxj.study.StudyKit.waitFor
import com.sc.camera.ybxj.ui.study.MirrorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The mirror shows the front lens, the switch toggles the lens, pause/resume rebinds the chosen lens. */
@RunWith(RobolectricTestRunner::class)
class MirrorTest {

    @Test
    fun theSwitchTogglesTheLensAndResumeRebindsIt() {
        // HomeFragment opens the mirror only after the camera permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(MirrorActivity::class.java).setup()
        val activity = controller.get()
        val preview = activity.findViewById<PreviewView>(R.id.pv_mirror)
        val switch = activity.findViewById<View>(R.id.im_change)
        // No click has been made yet, so the front lens is the default.
        waitFor("the front preview") { colour(preview) == FRONT }

        switch.performClick()
        waitFor("the back preview") { colour(preview) == BACK }
        // Waits past the two-second window in which a second click on the same view is dropped,
        // then clicks.
        StudyKit.clickAgain(switch)
        waitFor("the front preview again") { colour(preview) == FRONT }

        controller.pause()
        // The preview is idle as soon as pause returns, with no looper idle, so unbinding is
        // synchronous.
        assertEquals(IDLE, colour(preview))
        controller.resume()
        waitFor("the front preview after resume") { colour(preview) == FRONT }
    }

    @Test
    fun withoutTheCameraPermissionNoLensIsBound() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(MirrorActivity::class.java).setup()
        StudyKit.idle()
        assertEquals(IDLE, colour(controller.get().findViewById(R.id.pv_mirror)))
        controller.pause().resume()
        StudyKit.idle()
        assertEquals(IDLE, colour(controller.get().findViewById(R.id.pv_mirror)))
    }
}
