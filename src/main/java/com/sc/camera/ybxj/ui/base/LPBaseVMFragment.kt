/*
 * Subclasses supply a typed ViewModel through initVM and attach observers through startObserve,
 * and both run when the fragment first becomes visible.
 */
package com.sc.camera.ybxj.ui.base

import com.sc.camera.ybxj.viewmodel.base.BaseViewModel

/**
 *  @Describe:  基础Fragment
 */
abstract class LPBaseVMFragment<VM:BaseViewModel> : LPBaseFragment() {
    
    /**
     * ViewModel，在 onFragmentFirstVisible 中创建
     */
    protected lateinit var mViewModel: VM

    /**
     * 创建ViewModel
     * @return VM 返回一个ViewModel
     */
    abstract fun initVM(): VM

    /**
     * 监听数据
     */
    abstract fun startObserve()

    override fun onFragmentFirstVisible() {
        // Assigned before startObserve, which may read it; any earlier read of mViewModel throws,
        // as it is lateinit.
        mViewModel = initVM()
        startObserve()
        super.onFragmentFirstVisible()
    }

}
