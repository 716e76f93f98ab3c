/*
 * Covers LPFeedbackActivity, which checks a phone number and text on the device and posts them to
 * TestEnv.server. Opened from Home's report button, it shows the complaint title with rb_ts
 * checked. A valid submission is recorded on the server with feedbackType 2 before the screen
 * finishes. Invalid input only shows a toast and leaves the server's list unchanged, and the
 * contact dialog copies a number to the clipboard.
 */
package com.sc.camera.ybxj.mine

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.LPMainActivity
import com.sc.camera.ybxj.ui.mine.LPFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Feedback, opened from Home's "report" (complaint) and checked before it is sent. */
@RunWith(RobolectricTestRunner::class)
class LPFeedbackActivityTest {

    private fun fill(screen: LPFeedbackActivity, phone: String, text: String) {
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<EditText>(R.id.et_idea).setText(text)
        // Sets both fields before pressing commit, so each call is one complete submission.
        screen.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun complaintFromHomeReachesTheServer() {
        TestEnv.server
        val main = Robolectric.buildActivity(LPMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.im_report).performClick()
        // Built from the intent Home started, so the title and preset type reflect that launch
        // rather than a bare start.
        val screen = Robolectric.buildActivity(LPFeedbackActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("投诉", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        val before = TestEnv.server.feedbacks().size
        fill(screen, "13812345678", "拍照后保存失败")
        TestEnv.waitFor { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val sent = TestEnv.server.feedbacks()
        assertEquals(before + 1, sent.size)
        assertEquals("拍照后保存失败", sent.last()["content"])
        assertEquals("13812345678", sent.last()["contactInformation"])
        // Cast through Number so that whatever numeric type the server's record holds compares as
        // 2.
        assertEquals(2, (sent.last()["feedbackType"] as Number).toInt())
    }

    @Test
    fun wrongPhoneOrEmptyTextIsNotSent() {
        TestEnv.server
        val screen = Robolectric.buildActivity(LPFeedbackActivity::class.java).setup().get()
        val before = TestEnv.server.feedbacks().size
        // 12812345678 has eleven digits yet is refused while 13812345678 passes, so the check goes
        // beyond length.
        fill(screen, "12812345678", "内容")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Three spaces count as empty text.
        fill(screen, "13812345678", "   ")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        screen.findViewById<RadioButton>(R.id.rb_gz).performClick()
        assertEquals(3, screen.feedbackType)
        // The short wait and idle give any submission that slipped through time to land before the
        // screen and the server are checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        assertEquals(before, TestEnv.server.feedbacks().size)
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        val screen = Robolectric.buildActivity(LPFeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clip = (screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("123456789", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.iv_fock).performClick()
        assertFalse(dialog.isShowing)
    }
}
