/*
 * Tests CDLoginPhoneActivityZY as reached through checkLogin from a plain FragmentActivity host.
 * askCode proves that checkLogin refuses and skips its block while logged out. It then builds the
 * login screen from the intent the host started and waits for the code-sent toast; the tests read
 * the actual code from TestEnv.server. A correct code finishes the screen with RESULT_OK and
 * stores the login in CacheStore, after which checkLogin runs its block. A short phone number, an
 * empty code and a wrong code are each refused.
 */
package com.sc.camera.ybxj.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.ui.click.checkLogin
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv.waitFor
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.ui.login.CDLoginPhoneActivityZY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login that checkLogin asks for (SMS code, then phone login on the stand-in server). */
@RunWith(RobolectricTestRunner::class)
class CDLoginPhoneActivityZYTest {

    /** Opens the login the way checkLogin does and asks for a code for [phone]. */
    private fun askCode(host: FragmentActivity, phone: String): CDLoginPhoneActivityZY {
        TestEnv.server
        var ran = false
        assertFalse(host.checkLogin { ran = true })
        assertFalse(ran)
        // The intent that checkLogin started is taken from the host and used to build the screen.
        val screen = Robolectric.buildActivity(CDLoginPhoneActivityZY::class.java, shadowOf(host).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<View>(R.id.tv_send_code).performClick()
        // Sending the code completes asynchronously, so waitFor polls until the screen's success
        // toast appears.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return screen
    }

    private fun login(screen: CDLoginPhoneActivityZY, code: String) {
        screen.findViewById<EditText>(R.id.et_code).setText(code)
        screen.findViewById<View>(R.id.tv_login).performClick()
    }

    @Test
    fun smsCodeLogsInAndCheckLoginLetsTheCallerOn() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = askCode(host, "13800000001")
        val code = TestEnv.server.smsCode("13800000001")
        assertNotNull(code)
        login(screen, code!!)
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(CacheStore.getBoolean("is_login"))
        assertTrue(CacheStore.getString("login_token").isNotEmpty())
        assertEquals("13800000001", CacheStore.getString("login_phone"))
        var ran = false
        assertTrue(host.checkLogin { ran = true })
        assertTrue(ran)
    }

    @Test
    fun badPhoneAndWrongCodeAreRefused() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = askCode(host, "13800000002")
        screen.findViewById<EditText>(R.id.et_phone).setText("1380000")
        screen.findViewById<View>(R.id.tv_send_code).performClick()
        // The seven-digit number is rejected at once, without waiting, so this check runs before
        // any request.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        login(screen, "")
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        // One more than the real code, wrapped to six digits: 123456 becomes 123457, and 999999
        // becomes 000000.
        val wrong = ((TestEnv.server.smsCode("13800000002")!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        login(screen, wrong)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        assertFalse(CacheStore.getBoolean("is_login"))
    }
}
