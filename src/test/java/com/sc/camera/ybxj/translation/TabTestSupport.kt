package com.sc.camera.ybxj.translation

import android.os.Looper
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
