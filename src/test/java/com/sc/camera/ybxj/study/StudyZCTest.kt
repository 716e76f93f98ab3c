package com.sc.camera.ybxj.study

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sc.camera.ybxj.ui.home.HomeFragment
import org.robolectric.Shadows.shadowOf
import android.os.SystemClock
import android.view.MotionEvent
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.study.RulerView
import com.sc.camera.ybxj.ui.study.StudyZCActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ruler screen shows RulerView; dragging its two indicator lines moves their reading (in mm). */
@RunWith(RobolectricTestRunner::class)
class StudyZCTest {
    private lateinit var activity: StudyZCActivity
    private lateinit var ruler: RulerView

    @Before
    fun setUp() {
        // Started from the Home tab's first top tile.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        host.findViewById<View>(R.id.im_top_fun1).performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(StudyZCActivity::class.java.name, intent.component?.className)
        activity = Robolectric.buildActivity(StudyZCActivity::class.java, intent).setup().get()
        ruler = activity.findViewById(R.id.ruler_view)
        // Robolectric's surface gives no canvas, so the drag limits a first frame would set are set here.
        ruler.maxScrollX = ruler.radius + 300 * ruler.tickSpacingX
        ruler.maxScrollY = ruler.radius + 300 * ruler.tickSpacingY
    }

    private fun reading() = ruler.scaleIndexX to ruler.scaleIndexY

    private fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(t, t, action, x, y, 0)
        ruler.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        touch(MotionEvent.ACTION_UP, toX, toY)
    }

    @Test
    fun draggingTheLinesMovesTheirReading() {
        assertEquals(0 to 0, reading())
        val r = ruler.radius
        drag(r, r, r + 25 * ruler.tickSpacingX, r + 10 * ruler.tickSpacingY)
        assertEquals(25 to 10, reading())
    }

    @Test
    fun aDragStartsOnlyNearALineAndStopsAtTheRulerEnds() {
        val r = ruler.radius
        // Far from both lines: nothing moves.
        drag(r + 100 * ruler.tickSpacingX, r + 100 * ruler.tickSpacingY, r + 150 * ruler.tickSpacingX, r + 150 * ruler.tickSpacingY)
        assertEquals(0 to 0, reading())
        // Past the far end: the lines stop at the last tick (30.0 cm).
        drag(r, r, r + 1000 * ruler.tickSpacingX, r + 1000 * ruler.tickSpacingY)
        assertEquals(300 to 300, reading())
        // Back past tick 0: the lines stop at 0.
        val x = ruler.scrollX
        val y = ruler.scrollY
        drag(x, y, x - 2000 * ruler.tickSpacingX, y - 2000 * ruler.tickSpacingY)
        assertEquals(0 to 0, reading())
    }
}
