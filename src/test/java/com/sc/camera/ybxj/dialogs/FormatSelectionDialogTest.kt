/*
 * Exercises three dialog classes on a bare FragmentActivity host, through their show, callback and
 * click API. FormatSelectionDialog hides the option for the format it is given and refuses to
 * confirm, with a toast, until an option is picked. After a pick it reports the format once and
 * dismisses. CommonOnlyCommitDialog with an empty title hides its title view, shows its content
 * text, and runs the confirm callback as it closes. LMProgressDialog is shown twice in a row,
 * closed with back, and shown again.
 */
package com.sc.camera.ybxj.dialogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ad.dialog.FormatSelectionDialog
import app.permission.dialog.CommonOnlyCommitDialog
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.translation.LMProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Dialogs no screen opens yet, used the way their API says. */
@RunWith(RobolectricTestRunner::class)
class FormatSelectionDialogTest {

    @Test
    fun formatMustBeChosenAndTheOriginalIsNotOffered() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val chosen = ArrayList<String>()
        // The second argument is the picture's current format, and the test expects rb_jpg to be
        // GONE for "jpg".
        val dialog = FormatSelectionDialog(host, "jpg")
        dialog.setOnClickListen(object : FormatSelectionDialog.ClickCallback {
            override fun onFormatSelected(format: String) { chosen.add(format) }
        })
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_jpg).visibility)
        // Confirming with nothing selected must keep the dialog open. The later check on chosen
        // also proves that no callback fired here.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.rb_webp).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // A single entry shows the callback ran exactly once, and only for the webp button.
        assertEquals(listOf("webp"), chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun commitOnlyDialogShowsItsTextAndConfirms() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var confirmed = false
        // The empty title is what the GONE check on tv_title below relies on.
        val dialog = CommonOnlyCommitDialog(host, "", "保存成功")
        dialog.setOnConfirmCallback(object : CommonOnlyCommitDialog.ConfirmCallback {
            override fun onClick() { confirmed = true }
        })
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_title).visibility)
        assertEquals("保存成功", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun progressDialogStaysOnASecondShowAndShowsAgainAfterBack() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LMProgressDialog(host)
        dialog.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // A second show while the fragment is already added must not throw, and must leave the
        // dialog showing.
        dialog.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog?.isShowing == true)
        // Back dismisses the dialog, and after the looper idles the fragment is no longer added,
        // so the same instance can be shown again.
        dialog.requireDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
        dialog.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog?.isShowing == true)
    }
}
