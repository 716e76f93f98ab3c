package com.sc.camera.ybxj.ui.study

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity

/**
 * 直尺页面: RulerView 全屏显示刻度, 拖动两条指示线后在底部显示横向和纵向的读数.
 */
class StudyZCActivity : LPBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_study_zc
    }

    override fun initD() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initV(bundle: Bundle?) {
        CacheStore.put("isFirst1", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val ruler = findViewById<RulerView>(R.id.ruler_view)
        // The ruler handles the drag itself; the reading is refreshed after each of its events.
        ruler.setOnTouchListener { _, event ->
            ruler.onTouchEvent(event)
            showReading(ruler)
            true
        }
        showReading(ruler)
    }

    /** The same "1.5cm" form the ruler draws in its indicators, horizontal then vertical. */
    private fun showReading(ruler: RulerView) {
        findViewById<TextView>(R.id.tv_ruler_reading).text =
            "横 ${ruler.scaleIndexX / 10}.${ruler.scaleIndexX % 10}cm   竖 ${ruler.scaleIndexY / 10}.${ruler.scaleIndexY % 10}cm"
    }
}
