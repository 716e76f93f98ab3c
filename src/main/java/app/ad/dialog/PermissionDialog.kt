/*
 * Shows a full-screen permission explanation dialog whose text depends on code, where "0"
 * describes the device permission and "1" the storage permission. show and dismiss share two
 * per-instance flags. Each code's dialog therefore appears until its first dismissal and is then
 * suppressed for the life of this object. For any other code, show does nothing.
 */
package app.ad.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView

import com.sc.camera.ybxj.R

class PermissionDialog(context: Context, private var code: String?) :
    Dialog(context) {
    /**
     * Set in dismiss and checked in show; nothing resets them.
     */
    private var deviceDismissed = false
    private var storageDismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qt_splash_dialog_permission)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setPermissionText()
    }

    /**
     * Every key event is consumed, so back never cancels the dialog; instead it finishes the owner
     * activity when one is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }


    //对应权限的弹窗关闭过一次后不再显示
    override fun show() {
        Log.e("Permissdialog", "show:${System.currentTimeMillis()}" + " code = " + code)
        if (code.equals("0")){
            if (!deviceDismissed) {
                super.show()
                // Text is reapplied after super.show(), which on the first show runs onCreate and
                // inflates the layout.
                setPermissionText()
            }
        } else {
            if (code.equals("1")){
                if (!storageDismissed) {
                    super.show()
                    setPermissionText()
                }
            }
        }
    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:${System.currentTimeMillis()}" + " code = " + code)
        if (code.equals("0")) {
            deviceDismissed = true
        } else {
            if (code.equals("1")) {
                storageDismissed = true
            }
        }
        // super.dismiss runs for every code, while only "0" or "1" records a flag.
        super.dismiss()
    }
    private fun setPermissionText() {
        if (code.equals("0")) {
            findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
            findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
        } else {
            if (code.equals("1")){
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            }
        }
    }
}
