/*
 * Provides a base for dialog fragments that inflates a layout supplied by a subclass, sizes the
 * window to a share of the screen width in onStart and plays an optional entry animation once the
 * view exists. show(manager) and dismiss share DIALOG_LOCK and the isShown flag, so a second
 * show(manager) call while the dialog is marked shown does nothing, and both commit with state
 * loss allowed. After each onSaveInstanceState it reaches the host activity's fragment manager by
 * reflection and calls noteStateNotSaved on it. Views found through findCachedView are kept by id
 * until onDestroyView clears them.
 */
package com.sc.camera.ybxj.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils

import androidx.annotation.Nullable
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class LPBaseDialogFragment : DialogFragment() {
    /**
     * Maps a view id to the view found under this fragment's view; emptied in onDestroyView so no
     * entry outlives its view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Window width in pixels set in onStart, or WRAP_CONTENT when widthScale is 0.
     */
    var width = 0

    private val DIALOG_LOCK = Any()

    lateinit var mRootView: View

    var mDialogListener: DialogListener? = null

    var dm: DisplayMetrics? = null

    /**
     * Read and written under DIALOG_LOCK in show(manager) and dismiss; while true, show(manager)
     * returns at once.
     */
    private var isShown = false

    var widthScale = 1.0f
    /**
     * Simple class names at which the reflective climb in invokeFragmentManagerNoteStateNotSaved
     * stops.
     */
    val activityClassName = arrayOf("Activity", "FragmentActivity")
    /**
     * Kept together with fragmentMgr after the first successful lookup, so later calls invoke it
     * without reflection.
     */
    var noteStateNotSavedMethod: Method? = null
    var fragmentMgr: Any? = null

    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            // stays marked as shown when the dismissal fails
            isShown = try {
                // Allowing state loss keeps a dismissal after onSaveInstanceState from throwing.
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater, @Nullable container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature is requested only when dimAmountIsZero returns false.
        if (!dimAmountIsZero() && (dialog != null)) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Read here for onStart's width calculation; an activity must be attached or this throws.
        dm = activity!!.resources.displayMetrics
        // A layout id of 0 is rejected before inflating.
        if (getLayoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int

    // A dismissal by back press or an outside tap does not pass through dismiss().
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        invokeFragmentManagerNoteStateNotSaved()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // A fully transparent background leaves only the inflated layout's own drawing
                // visible.
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                widthScale = computeWidthScale()
                // Example: widthScale 0.8 on a 1080-pixel-wide screen gives 864; a scale of 0
                // gives WRAP_CONTENT.
                width = if (widthScale == 0f) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (dm!!.widthPixels * widthScale).toInt()
                }
                val params = window.attributes
                params.width = width
                window.attributes = params
            }
        }
    }

    open fun dimAmountIsZero(): Boolean = false

    open fun computeWidthScale(): Float = 1.0f

    open fun viewCreated(view: View?, savedInstanceState: Bundle?) {}

    /**
     * View setup without arguments; runs right after viewCreated.
     */
    open fun initWidget() {}

    /**
     * set the animation when the dialog shown
     *
     * @return animation resId
     */
    open fun animIn(): Int = 0

    open fun animOut(): Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewCreated and initWidget run before mRootView is assigned, so on the first creation
        // neither may read mRootView without an uninitialized-property exception.
        viewCreated(view, savedInstanceState)
        initWidget()
        mRootView = view
        // A resource id of 0 means no entry animation.
        if (animIn() != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, animIn()))
        }
    }

    open fun getGravity(): Int = Gravity.CENTER

    open fun getX(): Int = 0

    open fun getY(): Int = 0

    open fun hasTitle(): Boolean = false

    open fun dismissDialog() = dismiss()

    @Throws(NoSuchFieldException::class)
    open fun prepareField(c: Class<*>, fieldName: String): Field {
        return try {
            val f = c.getDeclaredField(fieldName)
            f.isAccessible = true
            f
        } finally {
            c.superclass
        }
    }

    /**
     * Walks from the object's runtime class up the superclass chain and returns the first declared
     * method matching name and parameter types, or null once Object is reached.
     */
    open fun getDeclaredMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var method: Method? = null
        var clazz: Class<*> = `object`.javaClass
        while (clazz != Any::class.java) {
            clazz = try {
                method = clazz.getDeclaredMethod(methodName, *parameterTypes)
                break
            } catch (e: Exception) {
                clazz.superclass!!
            }
        }
        return method
    }

    fun show(manager: FragmentManager) {
        setCancelable(isCancelable())
        synchronized(DIALOG_LOCK) {
            if (isShown) {
                return
            }
            // The removal commit is asynchronous, so isAdded may still be true below, which is why
            // dismiss is called first.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            try {
                if (isAdded) {
                    dismiss()
                }
                if (!isAdded) {
                    val ft = manager.beginTransaction()
                    ft.add(this, "BaseDialogFragment")
                    ft.commitAllowingStateLoss()
                    // Set only after the add is committed; an exception leaves it false so a later
                    // call can retry.
                    isShown = true
                }
            } catch (e: Exception) {
                isShown = false
            }
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        // Looks up by this fragment's current tag, the one it was last added under.
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            ft.remove(fragment)
        }
        ft.addToBackStack(null)
        // Goes through DialogFragment's own show, so isShown and DIALOG_LOCK are not touched on
        // this path.
        show(ft, "BaseDialogFragment")
    }

    interface DialogListener {
        fun onConfirm()


        fun onCancel()

        fun onAction(vararg actions: String?)

        fun onDismiss()
    }

    fun setOnDialogListener(
        listener: DialogListener?
    ) {
        mDialogListener = listener
    }

    // Calls noteStateNotSaved on the fragment manager found by reflection.
    open fun invokeFragmentManagerNoteStateNotSaved() {
        // Returns without action below API level 11.
        if (Build.VERSION.SDK_INT < 11) {
            return
        }
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }
            var cls: Class<*> = requireActivity().javaClass
            // Climbs from the host activity's class until the simple class name is "Activity" or
            // "FragmentActivity".
            do {
                cls = cls.superclass!!
            } while (activityClassName[0] != cls.simpleName && activityClassName[1] != cls.simpleName)
            // The field is read from the class found by the climb, with the activity as the
            // instance.
            val fragmentMgrField = prepareField(cls, "mFragments")
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField[activity]
                noteStateNotSavedMethod = if (fragmentMgr != null) getDeclaredMethod(fragmentMgr!!, "noteStateNotSaved") else null
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }
        } catch (ex: Exception) {
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findCachedView(resId: Int): View? {
        // On a cache miss it searches the current view; a null result is not stored, so an absent
        // id is searched again on every call.
        val cachedView = viewCache[resId] ?: (view?.findViewById<View>(resId)?.also {
            viewCache[resId] = it
        })
        return cachedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
