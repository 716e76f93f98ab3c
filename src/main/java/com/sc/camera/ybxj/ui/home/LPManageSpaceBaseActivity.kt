/*
 * An activity that only provides the manage-space layout; its data and view setup hooks are empty.
 */
package com.sc.camera.ybxj.ui.home

import android.os.Bundle
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity

class LPManageSpaceBaseActivity : LPBaseActivity(){
    override fun initD() {

    }

    override fun initV(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId() =R.layout.qt_activity_manage_space_wm
}
