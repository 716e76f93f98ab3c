/*
 * Tells the user that a permission is unavailable and how to turn it on, choosing the wording by
 * type. The cancel-labelled button either hands off to clickCallback or opens this app's details
 * page in the system settings, and the quit button only dismisses. The context passed to the
 * constructor is kept so the app name can be read and, when no callback is set, the settings page
 * can be launched.
 */
package app.permission.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog

class PermissionTipDialog(context: Context, type: Int) : LPBaseDialog(context) {
    private val layoutRes = R.layout.qt_dialog_permission_tip_wm
    var clickCallback: ClickCallback? = null
    /**
     * Only 1 (camera wording) and 2 (storage wording) fill in the texts. Any other value leaves
     * the layout's own texts.
     */
    var type: Int = 1
    private var dialogContext: Context? = null

    init {
        this.type = type
        dialogContext = context
    }

    interface ClickCallback {
        fun onClick()
    }

    fun setOnClickCallback(callback: ClickCallback?) {
        clickCallback = callback
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        if (type == 1) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + (dialogContext
                        ?.resources?.getString(R.string.app_name)) + "】>【权限】>【相机】中启用照相机"
        } else if (type == 2) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + (dialogContext?.resources?.getString(
                            R.string.app_name)) + "】>【权限】>【存储】中启用存储权限"
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            // A set callback takes the place of the settings page (checkPermissions in AppExt.kt requests the permission there)
            clickCallback?.let { it.onClick(); dismiss(); return@setOnClickListener }
            // Open this app's details page in the system settings
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Uri.fromParts("package", name, null) gives package:<name>, which the
            // details-settings action uses to choose the app. This line needs dialogContext to be
            // an Activity.
            intent.data = Uri.fromParts("package", (dialogContext as Activity).packageName, null)
            (dialogContext as Activity).startActivity(intent)
            dismiss()
        }
        // Quit never calls clickCallback.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
    }

    override fun getAnimStyle(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getCloseView(): Nothing? {
        return null
    }
}
