package com.sc.camera.ybxj.ui.base

import android.os.Bundle
import android.view.View
import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

abstract class LPBaseVMActivity<VM : BaseViewModel> : LPBaseActivity() {
     lateinit var viewModel: VM
     /**
      * The view model exists and is observed before initV and initD run, so both can use it.
      */
     override fun initActivity(bundle: Bundle?) {
         viewModel = initVM()
         startObserve()
         super.initActivity(bundle)
     }
     /**
      * Lookups and clears here use this map only, not the base class's private cache.
      */
     private var viewCache: MutableMap<Int, View> = mutableMapOf()
     override fun clearViewCache() {
         viewCache.clear()
     }

     abstract fun startObserve()

     abstract fun initVM() : VM

     override fun findCachedView(layoutResId: Int): View? {
        val view = viewCache[layoutResId] ?: findViewById<View?>(layoutResId)?.also {
            viewCache[layoutResId] = it
        }
        return view
    }

}
