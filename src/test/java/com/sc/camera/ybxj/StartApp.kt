package com.sc.camera.ybxj

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sc.camera.ybxj.ui.splash.SplashActivityZs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (README): Robolectric as the Android host starts the app from its launcher with the stand-in
 * server, follows the activities it starts, then prints the resumed activity, the visible texts of its window (and
 * of a showing dialog) and writes a screenshot. Run only by `mvn -B test -Dtest=StartApp`; `-Dstart.click=tv_agree`
 * clicks that view (a comma list: those views in turn) once it shows, e.g. to agree on a first run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        println("stand-in server: " + TestEnv.server.baseUrl())
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var activity: Activity = Robolectric.buildActivity(SplashActivityZs::class.java, launch).setup().get()
        // -Dstart.click=id1,id2: click these views (by id name, in a showing dialog or the window) as they appear
        val clicks = ArrayDeque(System.getProperty("start.click").orEmpty().split(',').filter { it.isNotBlank() })
        for (step in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (clicks.isNotEmpty() && click(activity, clicks.first())) println("clicked: " + clicks.removeFirst())
            val next = shadowOf(activity).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = (dialog?.window ?: activity.window).decorView
        println("resumed activity: " + activity.javaClass.name + (dialog?.let { " (showing " + it.javaClass.name + ")" } ?: ""))
        val texts = ArrayList<String>()
        texts(activity.window.decorView, texts)
        if (dialog != null) texts(root, texts)
        println("visible texts: " + texts.joinToString(" | "))
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/start.png").absoluteFile
        out.parentFile!!.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }

    private fun click(activity: Activity, name: String): Boolean {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val view = dialog?.findViewById<View>(id) ?: activity.findViewById<View>(id)
        return (id != 0 && view != null && view.isShown).also { if (it) view!!.performClick() }
    }

    private fun texts(v: View, into: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) into.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), into)
    }
}
