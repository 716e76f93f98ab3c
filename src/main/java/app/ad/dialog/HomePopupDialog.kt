/*
 * Shows a home-screen promo popup whose text, buttons and background depend on a feature type, on
 * whether that feature is unlocked, and on whether a try option is offered. The init block copies
 * the constructor arguments into popupType, isUnlocked and showTryButton. initViews reads those
 * fields to fill in the hint, button labels and icons, then calls updateBackground with popupType
 * to load the picture through Glide. The unlock row and the try text report back through
 * ClickCallback and then dismiss the dialog; the close icon only dismisses it.
 */
package app.ad.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.dialog.LPBaseDialog
import java.util.Random
import com.bumptech.glide.Glide

class HomePopupDialog constructor(
    context: Context,
    type: Int,
    isUnlocked: Boolean,
    showTryButton: Boolean
) : LPBaseDialog(context) {
    /**
     * Optional; when it is null, the unlock and try clicks still dismiss the dialog but report
     * nothing.
     */
    var clickCallback: ClickCallback? = null
    interface ClickCallback {
        fun onUnlock()
        fun onTry()
    }

    fun setOnClickListen(callback: ClickCallback?) {
        clickCallback = callback
    }


    override fun getLayoutId(): Int {
        return R.layout.home_popup_wn
    }

    /**
     * Chooses the background picture for a feature type: types 6, 8, 9 and 23 each have their own
     * image, while 22 and any other value load the same pop_rxtx_big image. Nothing is loaded if
     * the image view is not found.
     */
    fun updateBackground(type: Int) {
        when (type) {
            6 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_znkt_big).into(it)
                }
            }
            9 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_xqkk_big).into(it)
                }
            }
            8 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_bbfx_big).into(it)
                }
            }
            22 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_rxtx_big).into(it)
                }
            }

            23 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_tppf_big).into(it)
                }
            }
            else -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    Glide.with(it).load(R.mipmap.pop_rxtx_big).into(it)
                }
            }
        }
    }

    override fun initViews() {
        // 在这里处理视图和点击事件

        // 根据传入的类型和解锁状态设置对应的文字提示
        if(isUnlocked){
            // Types 1 to 5 each have their own slogan; any other type falls back to the same text
            // as type 2.
            val tipText = when (popupType) {
                1 -> "风格转换 任你挑选"
                2 -> "网红打卡 爆款漫画"
                3 -> "黑白上色 轻松一键"
                4 -> "任意照片 大片处理"
                5 -> "想要变美 一键搞定"
                else -> "网红打卡 爆款漫画"
            }
            findViewById<TextView>(R.id.tv_hint).text = tipText
            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "试试看"
            // nextInt(21) returns 0 to 20, so the shown figure ranges from 80 to 100; for example,
            // a draw of 7 gives "87%". A new value is drawn each time initViews runs.
            val percent = 80 + Random().nextInt(21) // 80-100之间的随机数
            findViewById<TextView>(R.id.tv_try_home_popup).text = "$percent%的用户都在玩"
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_hint).text = "观看激励视频后解锁"
            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "立即解锁"
            findViewById<TextView>(R.id.tv_try_home_popup).text = "先试试"
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.GONE
            // showTryButton only takes effect in the locked branch; when unlocked,
            // tv_try_home_popup keeps the visibility the layout gives it and shows the percentage
            // text.
            if(showTryButton){
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.GONE
            }


        }
        updateBackground(popupType)

        // The row still calls onUnlock when the feature is already unlocked, even though its label
        // then reads as a try prompt; the callback runs before dismiss.
        findViewById<LinearLayout>(R.id.ll_unlock_home_popup).setOnClickListener {
            clickCallback?.onUnlock()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_try_home_popup).setOnClickListener {
            clickCallback?.onTry()
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close_home_popup).setOnClickListener {
            dismiss()
        }
    }

    // 宽度比例
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getExtraView(): Void? = null

    override fun getBottomView(): Void? = null




    /**
     * The init block below overwrites these defaults, and because it runs after these initializers
     * in declaration order, the fields hold the constructor arguments once construction finishes.
     */
    var popupType: Int = 1
    var isUnlocked: Boolean = false
    var showTryButton: Boolean = true
    private var dialogContext: Context? = null // 存储 context 为成员变量

    init {
        dialogContext = context // 初始化赋值
        this.popupType = type
        this.isUnlocked = isUnlocked
        this.showTryButton = showTryButton

    }


}
