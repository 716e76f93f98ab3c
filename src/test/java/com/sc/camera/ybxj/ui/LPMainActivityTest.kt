/*
 * Robolectric tests of LPMainActivity: its four bottom tabs and the fragment each one shows in the
 * shared container, the two presses of back needed to exit, a tab that is added hidden and later
 * set up when shown, and the camera permission tip that guards a home tool. A last test checks
 * that the manifest names LPManageSpaceBaseActivity as the manage-space screen and that it opens.
 * Each tab check clicks a tab, lets the main looper run so fragment transactions commit, and then
 * compares every tab's selected state and label colour.
 */
package com.sc.camera.ybxj.ui

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.permission.dialog.PermissionTipDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.camera.LPChoosePictureBaseActivity
import com.sc.camera.ybxj.ui.home.HomeFragment
import com.sc.camera.ybxj.ui.home.LPManageSpaceBaseActivity
import com.sc.camera.ybxj.ui.home.PhotoFragment
import com.sc.camera.ybxj.ui.start.StartFragment
import com.sc.camera.ybxj.ui.study.MirrorActivity
import com.sc.camera.ybxj.ui.translation.LMTranslationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The four tabs and the double back; the manage-space screen. */
@RunWith(RobolectricTestRunner::class)
class LPMainActivityTest {

    @Test
    fun tabsShowTheirFragmentAndBackTwiceExits() {
        // Evaluated only for its side effect before the activity is built; the value is discarded.
        TestEnv.server
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        // Home comes last so it is shown again after being hidden, which checks that revisiting a
        // tab re-shows its existing fragment.
        val tabs = listOf(
            Triple(R.id.ll_two, R.id.tv_two, PhotoFragment::class.java),
            Triple(R.id.ll_three, R.id.tv_three, StartFragment::class.java),
            Triple(R.id.ll_four, R.id.tv_four, LMTranslationFragment::class.java),
            Triple(R.id.ll_one, R.id.tv_one, HomeFragment::class.java)
        )
        // The selected label colour; only the chosen tab's label should have it.
        val selected = ContextCompat.getColor(main, R.color.color333333)
        // Only fragments in the tab container that are not hidden count, so a hidden tab's
        // fragment is not listed.
        fun shown(): List<Class<out Fragment>> =
            main.supportFragmentManager.fragments.filter { it.id == R.id.frameLayout && !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(HomeFragment::class.java), shown())
        for ((tab, label, fragment) in tabs) {
            main.findViewById<View>(tab).performClick()
            // Runs the pending fragment transaction of the tab switch before the checks read the
            // fragment list.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(fragment), shown())
            assertTrue(main.findViewById<View>(tab).isSelected)
            for ((other, otherLabel, _) in tabs) {
                // For each tab, both the selected flag and the label colour must be true for the
                // clicked tab alone.
                assertEquals(other == tab, main.findViewById<View>(other).isSelected)
                assertEquals(other == tab, main.findViewById<TextView>(otherLabel).currentTextColor == selected)
            }
        }
        // After visiting all four tabs the container holds exactly four fragments, so each tab
        // reuses its fragment; an extra Home added on the last click would make five.
        assertEquals(4, main.supportFragmentManager.fragments.count { it.id == R.id.frameLayout })

        // The first back only shows the toast and the activity keeps running; the second, right
        // after, finishes it.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aTabPassedByQuicklyIsSetUpWhenShown() {
        TestEnv.server
        // Registers an external storage directory before the activity is built.
        ShadowEnvironment.addExternalDir("sdcard")
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_two).performClick()
        main.findViewById<View>(R.id.ll_three).performClick() // before the first switch has run: Photo is added hidden
        shadowOf(Looper.getMainLooper()).idle()
        // Photo is now shown after having been added hidden; the click that follows only starts an
        // activity if its views were set up.
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.cl_splice).performClick()
        // The double bang fails the test if no activity was started.
        assertEquals(LPChoosePictureBaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeToolAsksForTheCameraFirst() {
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        // Without the camera permission, the tool shows PermissionTipDialog and starts nothing
        // yet.
        main.findViewById<View>(R.id.im_top_fun3).performClick()
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        assertNull(shadowOf(main).nextStartedActivity)
        // The permission is granted before the tip's button is tapped, and after the looper runs
        // MirrorActivity is expected as the started activity.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MirrorActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun manageSpaceActivityIsRegisteredAndOpens() {
        // The package manager reports the manifest's manageSpaceActivity through
        // manageSpaceActivityName.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val info = app.packageManager.getApplicationInfo(app.packageName, 0)
        assertEquals(LPManageSpaceBaseActivity::class.java.name, info.manageSpaceActivityName)
        val screen = Robolectric.buildActivity(LPManageSpaceBaseActivity::class.java).setup().get()
        assertFalse(screen.isFinishing)
        // isShown is true only when the content view and all its ancestors are visible and
        // attached to a window.
        assertTrue(screen.findViewById<View>(android.R.id.content).isShown)
    }
}
