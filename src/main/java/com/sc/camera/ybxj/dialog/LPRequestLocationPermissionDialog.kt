/*
 * Prompts for location permission in a dialog whose buttons close it and report the choice to an
 * optional listener: the start text reports confirm, while the close icon and the second text
 * button report cancel. The window is resized in onStart, after the base class has created it.
 */
package com.sc.camera.ybxj.dialog

import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.ui.rx.DensityUtil
import com.sc.camera.ybxj.R

class LPRequestLocationPermissionDialog : LPBaseDialogFragment() {

    var onLocationDialogClickListener: OnLocationDialogClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.qt_hc_dialog_request_location_permission
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.let {
            it.height = WindowManager.LayoutParams.WRAP_CONTENT;
            it.width = DensityUtil.dp2px(285f)
            it.width = DensityUtil.dp2px(300f)
            // Writing the params back applies the new size; the width ends at 300 dp in pixels,
            // the later assignment replacing 285.
            dialog?.window?.attributes = it
        }
    }

    override fun initWidget() {
        super.initWidget()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            this.dismissAllowingStateLoss()
            onLocationDialogClickListener?.onCancelClick()
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            onLocationDialogClickListener?.onConfirmClick()
            this.dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_not_sett).setOnClickListener {
            this.dismissAllowingStateLoss()
            onLocationDialogClickListener?.onCancelClick()
        }
    }


    interface OnLocationDialogClickListener {
        fun onConfirmClick()
        fun onCancelClick()
    }

}
