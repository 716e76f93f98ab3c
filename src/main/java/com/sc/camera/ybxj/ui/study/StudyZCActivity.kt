package com.sc.camera.ybxj.ui.study

import android.os.Bundle
import android.widget.ImageView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity

/**
 * 直尺页面: RulerView 全屏显示刻度, 拖动两条指示线, 读数画在指示线上.
 */
class StudyZCActivity : LPBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_study_zc
    }

    override fun initD() {
    }

    override fun initV(bundle: Bundle?) {
        CacheStore.put("isFirst1", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
