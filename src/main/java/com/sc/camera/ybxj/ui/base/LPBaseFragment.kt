/*
 * Base fragment that inflates the subclass layout and waits to run initFView and initFData until
 * the fragment is both resumed and not hidden for the first time, which is tracked by loaded.
 * onDestroyView resets loaded and empties viewCache, so a recreated view is set up again and never
 * gets stale cached views.
 */
package com.sc.camera.ybxj.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class LPBaseFragment : Fragment() {
    private var loaded: Boolean = false
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    abstract fun setLayoutResId(): Int
    abstract fun initFView()
    abstract fun initFData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        if(!loaded && !isHidden)
        {
            onFragmentFirstVisible()
            loaded = true
        }
    }

    /**
     * A fragment added hidden (show/hide tab switching) is set up when it is first shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!loaded && !hidden && isResumed) {
            onFragmentFirstVisible()
            loaded = true
        }
    }

    open fun onFragmentFirstVisible()
    {
        initFView()
        initFData()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findCachedView(layoutResId: Int): View? {
        // Returns null while the fragment has no view, before onCreateView or after onDestroyView,
        // and such misses are not cached.
        val view = viewCache[layoutResId] ?: this.view?.findViewById<View?>(layoutResId)?.also {
            viewCache[layoutResId] = it
        }
        return view
    }
}
