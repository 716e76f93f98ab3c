/*
 * Opens FunctionalDisplayActivity with a type extra and follows its immediate-use button to the
 * picture picker. With access in place, the button starts the picker with the same type and
 * isCameraToGallery false, then finishes the activity. Without all-files access, the tap shows
 * PermissionTipDialog, and its bt_cancle button opens the all-files settings screen for a result.
 * A result coming back from that screen still leads to the picker. When the storage permissions
 * are missing, the tip's button requests them. useAndAnswerStorage feeds chosen results back, and
 * the tests count picker starts and tips left showing.
 */
package com.sc.camera.ybxj.huoshan

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.huoshan.HuoshanKit.click
import com.sc.camera.ybxj.huoshan.HuoshanKit.showing
import com.sc.camera.ybxj.huoshan.HuoshanKit.waitFor
import com.sc.camera.ybxj.ui.huoshan.camera.LPSelectPictureBaseVMActivity
import com.sc.camera.ybxj.ui.huoshan.page.FunctionalDisplayActivity
import app.permission.dialog.PermissionTipDialog
import app.ui.click.storagePermissions
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The intro of one AI effect, opened from a Home tile with its type. */
@RunWith(RobolectricTestRunner::class)
class FunctionalDisplayTest {

    @Before
    fun setUp() {
        HuoshanKit.setUp()
    }

    private fun open(type: Int) = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FunctionalDisplayActivity::class.java).putExtra("type", type)).setup().get()

    @Test
    fun introShowsTheTypeAndUseOpensThePicker() {
        // Type 8 selects the title and message checked below. waitFor polls until the Lottie view
        // has a composition loaded.
        val activity = open(8)
        assertEquals("百变发型", activity.findViewById<TextView>(R.id.functional_display_title).text.toString())
        assertEquals("百变造型，超多发型随心换！", activity.findViewById<TextView>(R.id.functional_display_message).text.toString())
        val lottie = activity.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        waitFor("the animation") { lottie.composition != null }

        click(activity, R.id.tv_functional_display_immediate_use)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LPSelectPictureBaseVMActivity::class.java.name, next.component!!.className)
        assertEquals(8, next.getIntExtra("type", 0))
        // The default of true makes the check fail if the extra is missing, so false must have
        // been put explicitly.
        assertFalse(next.getBooleanExtra("isCameraToGallery", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAllFilesAccessTheTipLeadsToSettingsAndBack() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = open(23)
        click(activity, R.id.tv_functional_display_immediate_use)
        // peek checks the queue without consuming it, and null here means the tap started nothing
        // before the tip was answered.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        showing(PermissionTipDialog::class.java)!!.findViewById<TextView>(R.id.bt_cancle).performClick()
        // The tip's bt_cancle button is the one that leads on, here to the settings screen opened
        // for a result.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)

        // Even a canceled result from settings must lead, after idling, to a start carrying the
        // original type 23.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        HuoshanKit.idle()
        assertEquals(23, shadowOf(activity).nextStartedActivity.getIntExtra("type", 0))
    }

    /** Opens type 23 without the storage permissions, taps 立即使用 and the tip, and answers the request with [results]. */
    private fun useAndAnswerStorage(vararg results: Int): FunctionalDisplayActivity {
        val app = RuntimeEnvironment.getApplication()
        // Denying these permissions makes the tip's button ask for them at runtime, which the
        // request check below relies on.
        shadowOf(app).denyPermissions(*storagePermissions)
        val activity = open(23)
        click(activity, R.id.tv_functional_display_immediate_use)
        showing(PermissionTipDialog::class.java)!!.findViewById<TextView>(R.id.bt_cancle).performClick()
        HuoshanKit.idle()
        val asked = shadowOf(activity).lastRequestedPermission
        // The request must name exactly storagePermissions in order, so that results[i] lines up
        // with requestedPermissions[i].
        assertEquals(storagePermissions.toList(), asked.requestedPermissions.toList())
        // Only the entries answered PERMISSION_GRANTED are granted in the shadow app, so later
        // permission checks agree with the results passed to the callback. results needs one entry
        // per requested permission, or the indexing throws.
        asked.requestedPermissions.filterIndexed { i, _ -> results[i] == PackageManager.PERMISSION_GRANTED }
            .forEach { shadowOf(app).grantPermissions(it) }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
        HuoshanKit.idle()
        return activity
    }

    /**
     * Drains every recorded start, oldest first, until nextStartedActivity returns null, and keeps
     * only the picker intents. A duplicate start would therefore appear as a second entry.
     */
    private fun Activity.pickersStarted() = generateSequence { shadowOf(this).nextStartedActivity }
        .filter { it.component?.className == LPSelectPictureBaseVMActivity::class.java.name }.toList()

    @Test
    fun grantingStorageOpensThePickerOnce() {
        val activity = useAndAnswerStorage(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(23), activity.pickersStarted().map { it.getIntExtra("type", 0) })
    }

    @Test
    fun refusingOneStoragePermissionShowsTheTipOnceAndNoPicker() {
        val activity = useAndAnswerStorage(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        assertEquals(emptyList<Intent>(), activity.pickersStarted())
        // Only tips still showing are counted, and exactly one must be up after the refusal.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PermissionTipDialog && it.isShowing })
    }
}
