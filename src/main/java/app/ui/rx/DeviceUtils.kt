package app.ui.rx

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.sc.camera.ybxj.app.LPMyApplication

object DeviceUtils {

    /** The device maker, e.g. "Xiaomi". */
    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /** The device's ANDROID_ID ("" when there is none). */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String =
        Settings.Secure.getString(LPMyApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
