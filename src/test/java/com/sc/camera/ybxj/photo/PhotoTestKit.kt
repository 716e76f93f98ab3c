package com.sc.camera.ybxj.photo

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sc.camera.ybxj.TestEnv
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

object PhotoTestKit {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    private var mark = 0

    /** Grants the storage and camera permissions. */
    fun setUp() {
        mark = 0
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            AppOpsManager.MODE_ALLOWED
        )
        ShadowEnvironment.addExternalDir("sdcard")
    }

    /** A JPEG of one colour written to a file and (unless [insert] is false) added to the album; gives its path. */
    fun photo(name: String, w: Int, h: Int, color: Int, insert: Boolean = true): String {
        val file = File(app.cacheDir, "$name.jpg")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        if (!insert) return file.path
        return TestEnv.addToAlbum(file).path.also { mark = TestEnv.album().size }
    }

    /** Idles the main looper until [done] holds (network and coroutine work runs on other threads). */
    fun waitFor(ms: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Files the app saved to the album since the last call (or the last picture added by [photo]). */
    fun savedFiles(): List<File> = TestEnv.album().drop(mark).also { mark += it.size }

    /** Pictures the app saved to the album since the last call, decoded. */
    fun saved(): List<Bitmap> = savedFiles().map { BitmapFactory.decodeFile(it.path) }

    /** Clicks the view [id] of the item at [position], or the item itself for id 0. */
    fun clickChild(list: RecyclerView, position: Int, id: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) item else item.findViewById<View>(id)).performClick()
    }

    fun drag(view: View, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0))
        }
        val (x, y) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.size * 10L, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Colours equal but for JPEG noise. */
    fun near(a: Int, b: Int) = listOf(16, 8, 0).all { kotlin.math.abs((a shr it and 255) - (b shr it and 255)) < 40 }

    fun isRed(c: Int) = Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60
}
