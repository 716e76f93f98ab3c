package app.ui.rx

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.sc.camera.ybxj.app.LPMyApplication

object ToastUtils {

    /** A short toast on the application context; from another thread it is posted to the main thread. */
    @JvmStatic
    fun showToast(msg: String?) {
        if (msg == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(LPMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(LPMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
