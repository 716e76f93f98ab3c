/*
 * A loading dialog that shows one line of text, either a caller-supplied string resource or
 * R.string.loading. showProgressDialog stores the message and cancelability, then, under a lock
 * shared with dismiss, drops any earlier attachment of this same fragment and adds it under a
 * fixed tag. The isShown flag makes repeat calls return early until dismiss clears it. The message
 * has to be set before the view is created, because onViewCreated reads it only once.
 */
package com.sc.camera.ybxj.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.sc.camera.ybxj.R

class LPDiaFragment : DialogFragment()  {
    /**
     * Private lock object that makes the isShown check and update in showProgressDialog and the
     * update in dismiss happen one thread at a time.
     */
    private val DIALOG_LOCK = Any()
    /**
     * Becomes true once the add transaction is committed. It goes back to false only when
     * dismissal returns without throwing.
     */
    private var isShown: Boolean = false
    private var messageResId: Int? = null

    /**
     * 隐藏 Loading 弹窗
     */
    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            // Starts as true so that an exception from dismissAllowingStateLoss leaves the field
            // marked as shown.
            var isShown = true
            try {
                super.dismissAllowingStateLoss()
                isShown = false
            } catch (e: Exception) {
            }
            this.isShown = isShown
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageView = requireView().findViewById<TextView>(R.id.tvMessage)
        // Falls back to the default loading text when the instance is added without calling
        // showProgressDialog, so messageResId is still null.
        messageView.text = getString(messageResId ?: R.string.loading)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.qt_fragment_progress_dialog_wm, container, false)
    }
    companion object {
        fun newInstance(): LPDiaFragment {
            return LPDiaFragment()
        }
    }

    fun showProgressDialog(manager: FragmentManager, @StringRes resId: Int, cancelable: Boolean = false) {

        // Stored before any transaction so that onViewCreated, which runs later, sees the new
        // text.
        messageResId = resId
        isCancelable = cancelable
        synchronized(DIALOG_LOCK) {
            if (isShown) {
                return
            }
            // 移除之前的弹窗
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            try {
                // The add below runs only if isAdded is false after this dismissal attempt.
                if (isAdded) {
                    dismiss()
                }
                if (!isAdded) {
                    manager.beginTransaction()
                        .add(this, "progressDialogFragment")
                        .commitAllowingStateLoss()
                    isShown = true
                }
            } catch (e: Exception) {
                // Resetting here lets the next showProgressDialog call try again instead of
                // returning early.
                isShown = false
            }
        }


    }
}
