/*
 * Provides a base dialog fragment: subclasses supply a layout id and a viewCreated hook, and the
 * base inflates the layout, sizes the window and plays an optional entry animation. show and
 * dismiss share a lock and an isShown flag so a dialog that is already showing is not added twice.
 * Window width is set in onStart from display metrics captured in onCreateView, so view creation
 * must come first. After each instance-state save, the host activity's fragment controller has
 * noteStateNotSaved called on it through reflection. Views looked up by id are cached until the
 * view is destroyed.
 */
package com.sc.camera.ybxj.ui.translation

import android.annotation.SuppressLint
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
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class LMBaseDialogFragment : DialogFragment() {
    /**
     * Computed in onStart: WRAP_CONTENT when the scale is 0, otherwise screen width times scale,
     * then written to the window's layout width.
     */
    var width: Int = 0
    /**
     * Filled in onCreateView from the activity's display metrics; onStart dereferences it with !!,
     * so view creation must run first.
     */
    var dm: DisplayMetrics? = null
    lateinit var mRootView: View
    var widthScale = 1.0f
    var mDialogListener: DialogListener? = null
    protected abstract fun getLayoutId(): Int

    open fun dismissDialog() = dismiss()

    private val dialogLock = Any()


    /**
     * Read and written under dialogLock in show and dismiss, so two concurrent show calls cannot
     * both add the fragment.
     */
    private var isShown = false

    /**
     * Cached together with noteStateNotSavedMethod after the first successful reflective lookup,
     * so later saves call the method directly.
     */
    var fragmentMgr: Any? = null
    var noteStateNotSavedMethod: Method? = null

    fun show(manager: FragmentManager) {
        setCancelable(isCancelable())
        synchronized(dialogLock) {
            // A dialog already showing stays as it is.
            if (isShown) {
                return
            }
            // Removes any earlier instance of this fragment; the commit is scheduled, not run
            // immediately.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            try {
                if (isAdded) {
                    dismiss()
                }
                if (!isAdded) {
                    val ft = manager.beginTransaction()
                    ft.add(this, "BaseDialogFragment")
                    ft.commitAllowingStateLoss()
                    isShown = true
                }
            } catch (ignored: Exception) {
                // On failure the flag stays false so a later show can try again.
                isShown = false
            }

        }
    }

    override fun dismiss() {
        synchronized(dialogLock) {
            // A successful dismissal clears the flag; if it throws, the flag stays true and show
            // keeps treating the dialog as visible.
            isShown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    // A back or outside-tap dismissal bypasses dismiss(), so isShown is cleared here as well.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    /**
     * Unlike show, this path adds to the back stack and never touches isShown or the lock.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        fragmentManager.beginTransaction().run {
            // Looks up this fragment's own tag so an earlier copy is removed in the same
            // transaction that show then commits.
            val prevFragment = fragmentManager.findFragmentByTag(tag)
            if (prevFragment != null) {
                remove(prevFragment)
            }
            addToBackStack(null)
            show(this, "BaseDialogFragment")
        }
    }

    fun setOnDialogListener(listener: DialogListener?) {
        mDialogListener = listener
    }

    protected open fun hasTitle(): Boolean = false
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!this.hasTitle() && dialog != null) {
            // The no-title feature must be requested before the dialog's content is set, which is
            // why it happens here.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        dm = this.activity!!.resources.displayMetrics
        // A layout id of 0 is rejected with a RuntimeException rather than inflating nothing.
        if (this.getLayoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(this.getLayoutId(), container, false)
    }

    protected open fun dimAmountIsZero(): Boolean = false

    /**
     * 对话框宽度占屏幕宽度的比例，0 表示宽度自适应内容
     */
    protected open fun setWidthScale(): Float = 1.0f

    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    protected open fun getGravity(): Int = Gravity.CENTER
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the state is saved, calling noteStateNotSaved on the host activity's fragment
        // controller.
        this.invokeFragmentManagerNoteStateNotSaved()
    }

    interface DialogListener {
        fun onConfirm()

        fun onInput(vararg content: String)

        fun onCancel()


        fun onDismiss()
    }


    override fun onStart() {
        super.onStart()
        if (null != dialog) {
            val window = dialog!!.window
            if (null != window) {
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                widthScale = this.setWidthScale()
                // For example, a 1080-pixel-wide screen with scale 0.8 gives 864 pixels; scale 0
                // keeps WRAP_CONTENT.
                width = if (widthScale == 0.0f) {
                    WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    (dm!!.widthPixels * widthScale).toInt()
                }
                val layoutParams = window.attributes
                layoutParams.width = width
                window.attributes = layoutParams
            }
        }
    }

    open fun getY(): Int = 0

    open fun getX(): Int = 0

    open fun animIn(): Int = 0

    open fun animOut(): Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewCreated runs before mRootView is assigned, so subclasses must use the view argument
        // there; reading mRootView on first creation would throw.
        this.viewCreated(view, savedInstanceState)
        this.mRootView = view
        // A non-zero getY value is used as an animation resource id and played on the root view.
        if (0 != getY()) {
            this.mRootView.startAnimation(AnimationUtils.loadAnimation(this.activity, getY()))
        }
    }

    val activityClassName = arrayOf("Activity", "FragmentActivity")


    open fun invokeFragmentManagerNoteStateNotSaved() {
        //Ignore execution on pre honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // Fast path once both the manager object and the method have been cached.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }
            var cls: Class<out Any?> = requireActivity().javaClass
            // Walks up the host activity's superclasses until the simple name is Activity or
            // FragmentActivity.
            do {
                // The do-while starts at the activity's superclass; if no ancestor matches,
                // superclass becomes null and the resulting exception is swallowed below.
                cls = cls.superclass
            } while ((activityClassName[0] != cls.simpleName && activityClassName[1] != cls.simpleName))

            // prepareField throws if that class declares no mFragments field, which also ends in
            // the empty catch.
            var fragmentMgrField: Field? = prepareField(cls, "mFragments")
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(activity)
                noteStateNotSavedMethod = fragmentMgr?.run {
                    getDeclaredMethod(fragmentMgr!!, "noteStateNotSaved")
                }
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }

        } catch (ex: Exception) {
        }

    }


    open fun prepareField(c: Class<*>, fieldName: String): Field {
        try {
            // Only fields declared directly on c are found; the field is made accessible so get
            // works on a non-public member.
            val f = c.getDeclaredField(fieldName)
            f.isAccessible = true
            return f
        } finally {
            c.superclass
        }
    }

    open fun getDeclaredMethod(obj: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var cls: Class<*> = obj.javaClass
        // Tries each class from the object's own up to Object and returns null when none declares
        // the method; with no parameterTypes it matches the no-argument overload.
        while (cls != Any::class.java) {
            try {
                //这里不能用getMethod(),要使用getDeclaredMethod() 因为 getMethod() 只能访问public .
                return cls.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                cls = cls.superclass
            }
        }
        return null
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the map is emptied before a new view
        // is created.
        this.clearViewCache()
    }

    private val viewCache = mutableMapOf<Int, View>()
    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Checks the cache first, then falls back to findViewById on the fragment's view and stores
     * only non-null hits; returns null when the view is gone or the id is absent. The cast is
     * unchecked, so a wrong T fails at the caller.
     */
    protected fun <T : View> getCachedView(id: Int): T? {
        var cache = viewCache[id]
        if (null == cache && null != this.view) {
            val target = this.view!!.findViewById<T>(id)
            if (null != target) {
                viewCache[id] = target
                cache = target
            }
        }
        return cache as T?
    }
}
