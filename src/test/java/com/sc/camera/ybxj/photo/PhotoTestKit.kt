package com.sc.camera.ybxj.photo

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A media store for the tests: rows with a file path (_data); rows without one are refused. */
class TestMediaProvider : ContentProvider() {
    val rows = ArrayList<Pair<Long, String>>()
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)).apply {
            rows.forEach { addRow(arrayOf<Any>(it.first, it.second)) }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = values?.getAsString(MediaStore.Images.Media.DATA) ?: return null
        rows.add(rows.size + 1L to path)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

object PhotoTestKit {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Installs the media store and grants the storage and camera permissions. */
    fun setUp(): TestMediaProvider {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            AppOpsManager.MODE_ALLOWED
        )
        ShadowEnvironment.addExternalDir("sdcard")
        return Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /** A JPEG of one colour written to a file and (unless [insert] is false) inserted into the media store. */
    fun photo(name: String, w: Int, h: Int, color: Int, insert: Boolean = true): String {
        val file = File(app.cacheDir, "$name.jpg")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        if (insert) app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, file.path) })
        return file.path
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

    /** Pictures saved to the album (written and handed to the media scanner) since the last call, decoded. */
    fun saved(): List<Bitmap> = ShadowMediaScannerConnection.getSavedPaths().map { BitmapFactory.decodeFile(it) }
        .also { ShadowMediaScannerConnection.reset() }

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
