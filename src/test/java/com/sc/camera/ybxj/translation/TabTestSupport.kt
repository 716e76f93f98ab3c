package com.sc.camera.ybxj.translation

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Hosts a tab fragment the way the main screen does: added to a plain activity. */
class TabHostActivity : AppCompatActivity()

fun <F : Fragment> hostTab(fragment: F): Pair<TabHostActivity, F> {
    val activity = Robolectric.buildActivity(TabHostActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    idleMain()
    return activity to fragment
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds (network calls run on their own threads); false after 15 s. */
fun waitUntil(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        idleMain()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The media store of the device: rows with _id, _data (file path) and mime_type. */
class FakeMediaStore : ContentProvider() {
    companion object {
        val rows = ArrayList<ContentValues>()
        fun install() {
            rows.clear()
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("_id", MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE))
        rows.forEachIndexed { i, v -> cursor.addRow(arrayOf(i + 1, v.getAsString("_data"), v.getAsString("mime_type"))) }
        return cursor
    }

    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** A small red JPEG photo written to the app's cache folder. */
fun redPhoto(name: String): java.io.File {
    val bitmap = android.graphics.Bitmap.createBitmap(200, 120, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(android.graphics.Color.rgb(220, 30, 30))
    val file = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
    return file
}

/** The texts of a language wheel's rows, in order. */
fun wheelTexts(wheel: android.view.ViewGroup): List<String> = (wheel.getChildAt(0) as android.view.ViewGroup).let { rows ->
    (0 until rows.childCount).map { (rows.getChildAt(it) as android.widget.TextView).text.toString() }.filter { it.isNotEmpty() }
}

/** The app may use all files (Android 11+ "all files access"), as after the settings screen granted it. */
fun allowAllFiles() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.cacheDir.absolutePath)
    shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
}
