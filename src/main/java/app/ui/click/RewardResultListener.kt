package app.ui.click

import android.widget.Toast

import com.androidx.support.callback.LuckResultListener
import com.sc.camera.ybxj.app.LPMyApplication

/**
 * 广告回调
 */
class RewardResultListener(private val callback: (() -> Unit)?) :
    LuckResultListener() {

    override fun onComplete(code: Int, message: String?) {
        // On failure only a toast shows and the callback never runs.
        delayHandler.removeCallbacksAndMessages(null)
        callback?.invoke()
    }

    /**
     * This cancels showRewardAd's 5000 ms fallback, so the callback waits for onComplete.
     */
    override fun onSuccess() {
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun onFailed() {
        delayHandler.removeCallbacksAndMessages(null)
        Toast.makeText(
            LPMyApplication.getContext(),
            "看完激励视频才可解锁使用哦",
            Toast.LENGTH_SHORT
        ).show()
    }
}
