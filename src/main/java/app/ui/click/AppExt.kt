/*
 * Extension helpers for the UI: two dialog-driven flows started through LuckBuilder, click
 * debouncing, permission checks, login routing, and small text, bitmap and file utilities.
 * showRewardVideo and showRewardAd each show AdTipDialog, start a LuckBuilder run on click, and
 * post a 5000 ms fallback. Each uses its own handler (mainHandler or delayHandler), which
 * AdFinishListener or RewardResultListener later clears. Debounce state lives in view tags read
 * through lastClickTime and clickInterval, so checkClickTrigger, clickWithTrigger and
 * withClickInterval share one record per view. checkPermissions chooses between the all-files
 * settings screen and a runtime request through PermissionTipDialog and RxPermissions. It runs the
 * callback only where access is already held or has just been granted.
 */
package app.ui.click

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity

import com.androidx.core.CoreManager
import com.androidx.support.utils.LuckBuilder
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.ui.login.CDLoginPhoneActivityZY

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.jetbrains.anko.startActivity

import app.ad.dialog.AdTipDialog
import app.permission.dialog.PermissionTipDialog
import app.ui.rx.CacheStore
import app.ui.rx.ToastUtils
import app.ui.rx.DensityUtil
import com.tbruyelle.rxpermissions3.RxPermissions

/**
 * 时间字符串格式化
 */
fun Long.formatDate(pattern: String): String {
    // The receiver is read as milliseconds since the epoch and formatted in the default time zone;
    // a new SimpleDateFormat is built on every call, so calls share no formatter state.
    val sdf = java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault())
    return sdf.format(this)
}

/**
 * 展示全屏视频广告
 */
fun Activity.showRewardVideo(
    callback: (() -> Unit)? = null
) {
    // When either CoreManager check is false, no dialog appears: pending mainHandler tasks are
    // dropped and the callback runs at once, so the caller continues as if the step were done.
    if (!CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp()) {
        mainHandler.removeCallbacksAndMessages(null)
        callback?.invoke()
        return
    }
    val dialog = AdTipDialog(this)
    dialog.setCallback(object : AdTipDialog.ClickCallback {
        // Closing the dialog runs the callback without starting anything; clicking it starts the
        // run instead.
        override fun onClose() {
            mainHandler.removeCallbacksAndMessages(null)
            callback?.invoke()
        }

        override fun onClick() {
            // When getCoreAppLuckSource() returns 7, the builder gets a null entry instead of the
            // one looked up for LUCK_FULLVIDEO.
            LuckBuilder.Builder(this@showRewardVideo,
                if (CoreManager.getCoreAppLuckSource() == 7)
                    null else CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_FULLVIDEO))
            ).addPreload(true).addLuckResultListener(
                AdFinishListener(
                    callback
                )
            ).builder().start()
            // If neither AdFinishListener method clears mainHandler within 5000 ms, the callback
            // runs anyway; onSuccess only cancels this fallback, so the callback then waits for
            // onFinish.
            mainHandler.postDelayed({ callback?.invoke() }, 5000)
        }
    })
    dialog.show()
}

fun Activity.showNativeAd(viewGroup: ViewGroup, type: Int = 0) {
    // This flow has no callback, so when a check fails viewGroup is simply left unchanged.
    if (!CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp()) {
        return
    }
    //原生
    LuckBuilder.Builder(
        this,
        CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_NATIVE))
    )
        .addPreload(true)
        .addContainer(viewGroup)
        .addType(type)
        .builder().start()
}

fun Activity.showRewardAd(callback: (() -> Unit)? = null) {
    if (!CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp()) {
        // delayHandler is separate from mainHandler, so clearing it here leaves any pending
        // showRewardVideo fallback in place.
        delayHandler.removeCallbacksAndMessages(null)
        callback?.invoke()
        return
    }
    val dialog = AdTipDialog(this)
    dialog.setCallback(object : AdTipDialog.ClickCallback {
        // Closing shows only a toast and does not run the callback, so whatever the callback
        // guards does not proceed.
        override fun onClose() {
            delayHandler.removeCallbacksAndMessages(null)
            Toast.makeText(
                LPMyApplication.getContext(),
                "看完激励视频才可解锁使用哦",
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onClick() {
            LuckBuilder.Builder(
                this@showRewardAd, CoreManager.findCoreEntryByPositionId(
                    CoreManager.decode(CoreManager.LUCK_DEFAULT_REWARDVIDEO)
                )
            ).addPreload(true).addLuckResultListener(
                RewardResultListener(
                    callback
                )
            ).builder()
                .start()
            // Fallback: unless RewardResultListener clears delayHandler within 5000 ms (the ad is
            // shown, or fails), the callback runs anyway, so a stalled ad cannot block the caller.
            delayHandler.postDelayed({ callback?.invoke() }, 5000)
        }
    })
    dialog.show()
}

/**
 * 调整屏幕亮度
 */
fun Activity.setBrightness(screenBrightness: Float) {
    // The attributes must be assigned back to the window for the change to apply; for
    // WindowManager.LayoutParams, 0 to 1 sets the brightness and a negative value returns to the
    // system setting.
    val params = window.attributes
    params.screenBrightness = screenBrightness
    window.attributes = params
}

fun FragmentActivity.checkLogin(callback: (() -> Unit)? = null): Boolean {
    // When not logged in, the callback is dropped rather than queued: the login screen opens and
    // false is returned, so the caller has to try again after login.
    return if (isLogin) {// 已登录则执行回调
        if (callback != null) callback()
        true
    } else {
        gotoLogin(this)
        false
    }
}

// 登录页的请求码
val REQUEST_CODE_LOGIN = 1112

fun gotoLogin(context: FragmentActivity) {
    // This is a plain activity launch, so no result comes back to the calling activity.
    context.startActivity<CDLoginPhoneActivityZY>()
}

fun TypedValue.getResId(id: Int, theme: Resources.Theme): Int {
    // resolveRefs is true, so an attribute that points at another reference is followed to the
    // final resource before resourceId is read.
    theme.resolveAttribute(id, this, true)
    return resourceId
}

fun Context.contextString(textRes: Int): String {
    return resources.getString(textRes)
}

fun Context.contextColor(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun View.string(id: Int): String = context.contextString(id)

fun View.color(id: Int): Int = context.contextColor(id)

/**
 * Kept as a view tag, so each view has its own time. The -601 default is just past the 600 ms
 * default interval, so the first click on a view passes.
 */
var <T : View> T.lastClickTime: Long
    set(value) {
        setTag(1123460103, value)
    }
    get() = if (getTag(1123460103) == null) -601L else getTag(1123460103) as Long

/**
 * The debounce interval for each view is also kept in a tag and is 600 ms when never set.
 */
var <T : View> T.clickInterval: Long
    set(value) {
        setTag(1123461123, value)
    }
    get() = if (getTag(1123461123) == null) 600L else getTag(1123461123) as Long

/**
 * Read from CacheStore on every access; nothing is cached here.
 */
val isLogin get() = CacheStore.getBoolean("is_login")

/**
 * Both handlers post to the main looper. Keeping two lets showRewardVideo and showRewardAd clear
 * their own fallbacks with removeCallbacksAndMessages(null) without cancelling each other's,
 * though each call drops every task on that handler.
 */
val mainHandler = Handler(Looper.getMainLooper())

val delayHandler = Handler(Looper.getMainLooper())

/**
 * Read from CacheStore on each access; setDiaryId writes the same key.
 */
val diaryId get() = CacheStore.getInt("diary_id")

fun setDiaryId(diaryId: Int) {
    CacheStore.putInt("diary_id", diaryId)
}

fun View.isClickAllowed() :Boolean{
    return checkClickTrigger()
}
/**
 * 设置点击间隔（默认间隔600ms）
 */
fun <T : View> T.withClickInterval(interval: Long = 600L) = apply {
    // Returns the view itself, so the interval can be set inline before isClickAllowed or
    // checkClickTrigger is used.
    clickInterval = interval
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * 检查视图是否允许触发点击事件，实现防抖动功能。
 *
 * 如果当前时间与上次点击时间的差值不小于预设的点击间隔，则允许点击。
 * 每次调用都会把上次点击时间更新为当前时间。
 *
 * @param T 视图的类型
 * @return 如果允许触发点击事件，则返回 true；否则返回 false。
 */
fun <T : View> T.checkClickTrigger(): Boolean {

    // With the default 600 ms interval, taps at 0, 500 and 1000 ms give true, false, false. The
    // rejected tap at 500 also resets lastClickTime, so steady tapping faster than the interval
    // stays blocked.
    val currentTime = System.currentTimeMillis()
    val timeInterval = currentTime - lastClickTime
    val allowClick = timeInterval >= clickInterval
    lastClickTime = currentTime
    return allowClick
}

/**
 * 检查是否可以访问存储资源。
 *
 * Android 11及以上版本需要具有管理外部存储的权限，没有时提示无权限，否则执行回调。
 *
 * @param callback 检查通过后执行的回调函数。如果为空，则不执行任何操作。
 */
fun checkStorageAccess(callback: (() -> Unit)? = null) {
    // Below Android 11 the callback runs with no check; on 11 and above a missing grant only shows
    // a toast, and nothing is requested.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
        //提示无权限
        ToastUtils.showToast("无法使用文件权限")
    } else {
        callback?.invoke()
    }
}

/**
 * 执行回调函数。
 *
 * @param callback 可选参数，表示要执行的回调函数。如果为null，则不执行任何操作。
 */
fun Activity.runWithActivity(callback: (() -> Unit)? = null) {
    callback?.invoke()
}

/**
 * 将HTML字符串转换为CharSequence。
 *
 * @return 转换后的内容；字符串为null或空时返回空字符串。
 * @receiver 需要处理的字符串，可能包含HTML标签。
 */
fun String?.htmlToText(): CharSequence {
    // 检查传入的html字符串是否为null或空字符串，如果是，则直接返回空字符串
    if (this.isNullOrEmpty()) return ""

    // 使用androidx.core.text.HtmlCompat的fromHtml方法转换HTML字符串，采用FROM_HTML_MODE_LEGACY模式
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

}


fun FragmentActivity.requestPermissions(
    permissions: Array<String>, type: Int = 1,
    callback: (() -> Unit)? = null
) {
    // isAll is false here, so the all-files branches are skipped and even type 2 goes through the
    // runtime request.
    checkPermissions(false, permissions, type, callback)
}

/**
 * 检查并请求相关权限。
 *
 * 当 [type] 为 2 且 [isAll] 为 true 时，在 Android 11 及以上检查管理外部存储的权限：
 * 未授予时显示对话框并跳转系统设置，已授予时通过 [callback] 通知结果。
 * 其他情况根据 [permissions] 参数判断是否已授权所需的全部权限。
 * 如果已全部授权，则直接跳过后续流程，并通过 [callback] 通知结果。
 * 如果未全部授权，则通过 [PermissionTipDialog] 显示一个对话框，确认后请求权限。
 *
 * @param permissions 包含所有需要请求的权限字符串的数组。
 * @param type 表示权限请求的类型，如果未指定，则默认为 1。
 * @param callback （可选）权限授予后的回调函数。
 */
fun FragmentActivity.checkPermissions(
    isAll: Boolean = false,
    permissions: Array<String>,
    type: Int = 1,
    callback: (() -> Unit)? = null
) {
    // The all-files path needs type 2, isAll true and Android 11 or later. The dialog's click
    // opens the settings screen for a result under REQUEST_CODE_ALL_FILES, and the callback is not
    // run on this path.
    if (type == 2 && isAll && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
        // 第一步：显示对话框
        val dialog = PermissionTipDialog(this, type)
        dialog.setOnClickCallback(object : PermissionTipDialog.ClickCallback {
            override fun onClick() {
                // 第二步：跳转系统设置
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                this@checkPermissions.startActivityForResult(intent, REQUEST_CODE_ALL_FILES)
            }
        })
        dialog.show()
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type == 2 && isAll) {
        // Reached only when all-files access is already held, because the previous condition then
        // failed only on isExternalStorageManager; returns Unit whether or not callback is null.
        return callback?.invoke() ?: Unit
    } else {
        // The dialog and request appear only when at least one permission is missing. The callback
        // runs once when all are granted, otherwise PermissionTipDialog is shown once.
        if (!allPermissionsGranted(*permissions)) {
            // 请求所有权限，并在用户授权结果出来后处理相应的操作
            val dialog = PermissionTipDialog(this, type)
            dialog.setOnClickCallback(object : PermissionTipDialog.ClickCallback {
                override fun onClick() {
                    // requestEachCombined emits one combined result, granted only when every
                    // requested permission was granted; a denial shows another PermissionTipDialog
                    // with no click callback set.
                    RxPermissions(this@checkPermissions).requestEachCombined(*permissions).subscribe { permission ->
                        if (permission.granted) {
                            callback?.invoke()
                        } else {
                            //提示无权限
                            PermissionTipDialog(this@checkPermissions, type).show()
                        }
                    }
                }
            })
            dialog.show()
        } else {
            callback?.invoke()
        }
    }
}

fun isPermissionGranted(permission: String): Boolean {
    // Before Android 6, permissions are granted at install time, so this returns true without
    // checking; using the application context means no Activity is needed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(
                LPMyApplication.getContext(),
                permission
            ) == PackageManager.PERMISSION_GRANTED
}

fun allPermissionsGranted(vararg permissions: String): Boolean {
    // Returns false at the first missing permission; an empty list yields true, so
    // checkPermissions would run the callback straight away.
    for (permission in permissions) {
        if (!isPermissionGranted(permission)) {
            return false
        }
    }
    return true
}

/**
 * 打开本应用在系统设置中的详情页，用户可在此手动授予权限。
 */
fun Activity.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}

// 常量定义区域
val REQUEST_CODE_ALL_FILES = 1111
val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)
val cameraPermissions= arrayOf(Manifest.permission.CAMERA)
val locationPermissions = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
)


/**
 * A layoutId of -1 skips inflation and returns this group. Otherwise LayoutInflater returns the
 * group itself when attachToRoot is true and the new child view when it is false.
 */
fun ViewGroup.inflateLayout(
    @LayoutRes layoutId: Int,
    attachToRoot: Boolean = true
): View =
    if (layoutId != -1)
        LayoutInflater.from(context).inflate(layoutId, this, attachToRoot) else this

/**
 * 带防抖的点击操作（间隔时间默认为600毫秒）
 */
fun <T : View> T.clickWithTrigger(
    timeout: Long = 600L,
    block: (T) -> Unit
) {
    // The interval is written before the listener is set, so the first click already uses timeout;
    // casting it to T holds because the listener is attached to this view.
    clickInterval = timeout
    setOnClickListener {
        if (checkClickTrigger()) block(it as T)
    }
}

/**
 * 设置点击操作
 */
fun <T : View> T.click(
    block: (T) -> Unit
) = setOnClickListener { block(it as T) }

fun isPhoneNumber(mobiles: String?): Boolean {
    return try {
        // Matches eleven digits: 1, then 3 to 9, then nine more, so 13912345678 matches. A null
        // input makes matcher throw, and the catch returns false.
        val p: Pattern = Pattern.compile("^1[3-9]\\d{9}\$")
        val m: Matcher = p.matcher(mobiles)
        m.matches()
    } catch (e: Exception) {
        false
    }
}

/**
 * 脱敏手机号
 */
fun maskPhone(phoneNumber: String): String {
    try {
        // For 13812345678 this keeps 138, replaces indices 3 to 6 with ****, and keeps 5678,
        // giving 138****5678; input shorter than 7 characters makes substring throw, and an empty
        // string is returned.
        val sourceMiddle = phoneNumber.substring(3, 7)
        val middle = sourceMiddle.replace(sourceMiddle, "****")
        val front = phoneNumber.substring(0, 3)
        val back = phoneNumber.substring(7)
        return "${front}${middle}${back}"
    } catch (e: Exception) {
        return ""
    }
}

/**
 * 水印标记
 * @param context Context
 * @param bitmap Bitmap
 * @param text String
 * @return Bitmap
 */
fun addWatermark(context: Context, bitmap: Bitmap, text: String): Bitmap? {
    //得到传进的bitmap及相关的参数
    val w = bitmap.width
    val h = bitmap.height
    val bmpconfig = bitmap.config
    //构建一个画笔,用来添加文字及画水印线
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = context.resources.getColor(R.color.color_BFBFBF)
    paint.textSize = DensityUtil.dp2px(14f).toFloat()
    paint.isAntiAlias = true
    //创建一个和旧的bitmap一样大小的bitmap
    val newBitmap = bitmap.copy(bmpconfig, true)
    //创建一个画布并绑定上面的图片
    val canvas = Canvas(newBitmap)
    //保存画布状态
    canvas.save()
    //画布旋转-30
    canvas.rotate(-30F)
    //得到画笔写字的长度
    val xLength = paint.measureText(text)

    //根据横竖屏和长度，调整纵横绘制的次数及间距
    val rotateStep = h / 10
    // Rows start at rotateStep and are rotateStep + 80 px apart: for h = 1000 and w = 800 they
    // fall at 100, 280, 460, 640, 820 and 1000. Each row runs x from -w up to w in steps of 2 *
    // xLength, and odd rows start xLength later, so the text alternates between rows.
    if (h > w) {
        // 竖屏显示
        var y = rotateStep
        var index = 0
        while (y <= h) {
            var x = -w.toFloat() + index % 2 * xLength
            while (x < w) {
                canvas.drawText(text, x, y.toFloat(), paint)
                x += 2 * xLength
            }
            index++
            y += rotateStep + 80
        }
    } else {
        // 横屏显示
        var y = rotateStep
        var index = 0
        // In landscape, rows continue while y is at or below w rather than h; spacing and x
        // stepping match the portrait branch.
        while (y <= w) {
            var x = -w.toFloat() + index % 2 * xLength
            while (x < w) {
                canvas.drawText(text, x, y.toFloat(), paint)
                x += 2 * xLength
            }
            index++
            y += rotateStep + 80
        }
    }
    // The source bitmap is recycled, so callers must not use bitmap after this returns.
    bitmap.recycle()
    //恢复画布状态
    canvas.restore()
    // The rotation applied only to the canvas coordinates used for drawing, so the returned copy
    // keeps its original orientation with the text drawn across it.
    return newBitmap
}


/**
 * Returns 0 on success and -1 if opening, reading or writing throws, which includes a null path;
 * an existing destination file is overwritten.
 */
fun copyFile(backupFilePath: String?, newFilePath: String?): Int {
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    try {
        inputStream = FileInputStream(backupFilePath)
        outputStream = FileOutputStream(newFilePath)
        var i = 1024
        var buffer = ByteArray(i)
        var read = inputStream.read(buffer)
        // read returns -1 at end of file, which ends the loop; only the bytes actually read are
        // written, so a short final chunk is copied exactly.
        while (read > 0) {
            i = read
            outputStream.write(buffer, 0, i)
            read = inputStream.read(buffer)
        }
        inputStream.close()
        outputStream.close()
    } catch (e: Exception) {
        inputStream?.close()
        outputStream?.close()
        return -1
    }
    return 0
}
