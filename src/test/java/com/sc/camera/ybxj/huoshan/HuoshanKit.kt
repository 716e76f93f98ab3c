package com.sc.camera.ybxj.huoshan

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.ui.rx.CacheStore
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.app.LPMyApplication
import com.sc.camera.ybxj.ui.huoshan.dialog.LPLoadingDialog
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** What the AI-effect tests share: the stand-in keys and server, pictures, the album, waiting. */
object HuoshanKit {

    /** Starts the stand-in server, grants the permissions and caches the zijie keys the way the splash does. */
    fun setUp() {
        TestEnv.server
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
        KeyInfro.getAcccount("ybxj", false, "", object : AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                CacheStore.put("ak", ak)
                CacheStore.put("sk", sk)
            }
        })
        idle()
    }

    /** A colourful JPEG in the app's files folder; returns its path. */
    fun picture(name: String = "face.jpg"): String {
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        for (x in 0 until 96) for (y in 0 until 96) bitmap.setPixel(x, y, Color.rgb(200 - x, 120 + y, 90 + x / 2))
        val file = File(LPMyApplication.getContext().filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (network and compression run on their own threads). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun showing(type: Class<out Dialog>): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { type.isInstance(it) && it.isShowing }

    /** Waits until the screen's request has ended: its loading dialog is gone. */
    fun waitForAnswer() = waitFor("the answer") { showing(LPLoadingDialog::class.java) == null }

    /** The album's files (the media store's rows), newest last. */
    fun album(): List<File> = TestEnv.album()

    fun decodes(file: File): Boolean = BitmapFactory.decodeFile(file.path) != null

    /** Whether two colours differ clearly (more than JPEG noise). */
    fun farApart(a: Int, b: Int) = Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) +
        Math.abs(Color.blue(a) - Color.blue(b)) > 30
}
