package com.sc.camera.ybxj.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.sc.camera.ybxj.R

/**
 * Base of the app's plain dialogs. A subclass gives its layout through contentViewId or
 * getLayoutId(), its width through setWidthScale() or getWidthRatio(), and sets up its views in
 * init(), initView() or initViews(). All of these are read in onCreate, after the subclass
 * constructor has run, so subclass fields are already set; findViewById works from the first
 * show() on.
 */
abstract class LPBaseDialog(val mContext: Context) : Dialog(mContext, R.style.DialogTheme2) {

    /**
     * The root view of the layout, set in onCreate; the enter and exit animators run on it.
     */
    private var contentView: View? = null

    private var exiting = false

    open val contentViewId: Int
        get() = 0

    open fun getLayoutId(): Int = contentViewId

    /**
     * Share of the screen width, e.g. 0.8 on a 1080 px screen gives 864 px; 0 means wrap content.
     */
    open fun setWidthScale(): Float = getWidthRatio()

    open fun getWidthRatio(): Float = 0.8f

    /**
     * Dim amount behind the dialog; null keeps the theme's.
     */
    open fun getFloatDim(): Float? = null

    /**
     * Played on the root view when the dialog is shown and before it is dismissed; null plays none.
     */
    open fun setEnterAnim(): AnimatorSet? = null

    open fun setExitAnim(): AnimatorSet? = null

    /**
     * Window animation style; null keeps the theme's.
     */
    open fun getAnimStyle(): Int? = null

    /**
     * A view that closes the dialog when clicked; null for none.
     */
    open fun getCloseView(): View? = null

    /**
     * Slot hooks of the second dialog shape. The base adds nothing for them: every dialog here
     * returns null.
     */
    open fun getTitleView(): Any? = null

    open fun getHeaderView(): Any? = null

    open fun getTopView(): Any? = null

    open fun getExtraView(): Any? = null

    open fun getFooterView(): Any? = null

    open fun getBottomView(): Any? = null

    /**
     * View setup; a subclass overrides one of the three, and they run in this order.
     */
    open fun init() {}

    open fun initView() {}

    open fun initViews() {}

    /**
     * The context the dialog was built with, not the themed wrapper that getContext() returns.
     */
    fun getHostContext(): Context = mContext

    fun getDialogContext(): Context = mContext

    /**
     * The building context when it is an Activity, otherwise null.
     */
    fun getActivity(): Activity? = mContext as? Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        contentView = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        window?.let { window ->
            val scale = setWidthScale()
            val params = window.attributes
            params.width = if (scale == 0f) {
                WindowManager.LayoutParams.WRAP_CONTENT
            } else {
                (context.resources.displayMetrics.widthPixels * scale).toInt()
            }
            getFloatDim()?.let { params.dimAmount = it }
            window.attributes = params
            getAnimStyle()?.let { window.setWindowAnimations(it) }
        }
        getCloseView()?.setOnClickListener { dismiss() }
        init()
        initView()
        initViews()
    }

    override fun onStart() {
        super.onStart()
        exiting = false
        setEnterAnim()?.let { anim ->
            anim.setTarget(contentView)
            anim.start()
        }
    }

    /**
     * With an exit animator the dialog closes when it ends; a second dismiss meanwhile is ignored.
     */
    override fun dismiss() {
        val anim = if (isShowing) setExitAnim() else null
        if (anim == null) {
            super.dismiss()
            return
        }
        if (exiting) {
            return
        }
        exiting = true
        anim.setTarget(contentView)
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@LPBaseDialog.dismiss()
            }
        })
        anim.start()
    }
}
