package com.sc.camera.ybxj.study

import android.graphics.drawable.ColorDrawable
import android.view.View
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Waiting and reading helpers shared by the study-screen tests. */
object StudyKit {
    // The CameraX stand-in's PreviewView colours: idle, back lens streaming, front lens streaming.
    const val IDLE = 0xFF202124.toInt()
    const val BACK = 0xFF455A64.toInt()
    const val FRONT = 0xFF5E4B6E.toInt()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        idle()
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    fun colour(view: View): Int = (view.background as ColorDrawable).color

    /** ClickBinder.bindClick drops a second click within two seconds of real time. */
    fun clickAgain(view: View) {
        Thread.sleep(2_100)
        view.performClick()
        idle()
    }
}
