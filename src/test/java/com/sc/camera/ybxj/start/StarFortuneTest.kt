/*
 * Checks the Star tab against the fortune service on the test server, comparing what the fragment
 * shows with a response fetched directly. A stored sign's fortune loads, and the five radio tabs
 * switch between periods after a looper idle alone. Picking a sign on the select screen stores it,
 * and the fragment reloads from that stored position on return. When the key is refused, the sign
 * name changes but the old fortune text stays.
 */
package com.sc.camera.ybxj.start

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.rx.CacheStore
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.TestEnv
import com.sc.camera.ybxj.translation.hostTab
import com.sc.camera.ybxj.translation.idleMain
import com.sc.camera.ybxj.translation.waitUntil
import com.sc.camera.ybxj.ui.start.QHStarSelectActivityHLWC
import com.sc.camera.ybxj.ui.start.StartFragment
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The Star tab: the stored sign's fortune from the Jisu stand-in, its five tabs, and picking another sign. */
@RunWith(RobolectricTestRunner::class)
class StarFortuneTest {

    @Before
    fun setUp() {
        TestEnv.server
    }

    /**
     * Reads the expected answer straight from the server with the key the fragment ends up
     * caching. The tests pair stored position p with astroid p − 2: position 5 gives 3, position 3
     * gives 1, and position 8 gives 6.
     */
    private fun fortune(astroid: Int): JSONObject = JSONObject(
        URL(TestEnv.server.baseUrl() + "/astro/fortune?appkey=stand-in-jisu-appkey&astroid=$astroid").readText()
    ).getJSONObject("result")

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storedSignShowsItsFortuneAndTabsSwitchTexts() {
        CacheStore.put("star_position", 5)
        val expected = fortune(3)
        val today = expected.getJSONObject("today")
        val (_, fragment) = hostTab(StartFragment())
        val v = fragment.requireView()
        // The request runs off the main thread, so the main looper is idled in a loop until
        // today's summary shows.
        assertTrue(waitUntil { v.text(R.id.star_sign_content) == today.getString("presummary") })

        assertEquals("双子座", v.text(R.id.star_sign_name))
        assertEquals("5.21-6.21", v.text(R.id.star_sign_time))
        assertEquals(today.getInt("summary").toFloat(), v.findViewById<RatingBar>(R.id.star_sign_rating_1).rating)
        // Health is shown as a share of five: a health of 4 gives 4 / 5.0 * 100 = 80.0, displayed
        // as "80.0%".
        assertEquals("${today.getInt("health") / 5.0 * 100}%", v.text(R.id.star_sign_progress_num))
        assertEquals("幸运颜色\t\t" + today.getString("color"), v.text(R.id.ll_star_sign_6))
        assertEquals(expected.getJSONObject("week").getString("job"), v.text(R.id.tv_employment_luck))
        // the key came from the key service and is kept for the next loads
        assertEquals("stand-in-jisu-appkey", CacheStore.getString("appkey"))

        // Radio two shows tomorrow's texts; a looper idle is enough for each tab switch, with no
        // waiting on the network.
        v.findViewById<RadioButton>(R.id.constellation_radio_two).performClick()
        idleMain()
        assertEquals(expected.getJSONObject("tomorrow").getString("presummary"), v.text(R.id.star_sign_content))
        v.findViewById<RadioButton>(R.id.constellation_radio_four).performClick()
        idleMain()
        assertEquals(expected.getJSONObject("month").getString("love"), v.text(R.id.tv_love_luck))
        // today's ratings again, so today's texts beside them, not tab two's
        assertEquals(listOf(today.getString("presummary"), "贵人星座\t\t" + today.getString("star"), "幸运数字\t\t" + today.getString("number")),
            listOf(v.text(R.id.star_sign_content), v.text(R.id.ll_star_sign_5), v.text(R.id.ll_star_sign_7)))
        v.findViewById<RadioButton>(R.id.constellation_radio_five).performClick()
        idleMain()
        assertEquals(expected.getJSONObject("year").getString("health"), v.text(R.id.tv_healthy_fortune))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ll_healthy_fortune).visibility)
    }

    @Test
    fun pickedSignIsStoredAndItsFortuneLoads() {
        val (host, fragment) = hostTab(StartFragment())
        val v = fragment.requireView()
        // no stored sign yet: Aries (position 3, astroid 1)
        assertEquals("白羊座", v.text(R.id.star_sign_name))
        assertTrue(waitUntil { v.text(R.id.star_sign_content) == fortune(1).getJSONObject("today").getString("presummary") })

        v.findViewById<View>(R.id.tv_star_setting).performClick()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(QHStarSelectActivityHLWC::class.java.name, request.intent.component?.className)
        val select = Robolectric.buildActivity(QHStarSelectActivityHLWC::class.java, request.intent).setup().get()
        val grid = select.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the grid creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 2400)
        assertEquals(12, grid.adapter?.itemCount)
        grid.findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        idleMain()
        // Adapter position 7 is stored as 8, one higher, which loads astroid 6 below.
        assertEquals(8, CacheStore.getInt("star_position"))
        assertTrue(select.isFinishing)

        // The result comes back cancelled and with no data, yet the fragment still reloads the
        // sign it reads from CacheStore.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idleMain()
        assertEquals("处女座", v.text(R.id.star_sign_name))
        assertTrue(waitUntil { v.text(R.id.star_sign_content) == fortune(6).getJSONObject("today").getString("presummary") })
    }

    @Test
    fun refusedKeyKeepsTheShownFortune() {
        CacheStore.put("appkey", "stand-in-jisu-appkey")
        val (_, fragment) = hostTab(StartFragment())
        val v = fragment.requireView()
        val shown = fortune(1).getJSONObject("today").getString("presummary")
        assertTrue(waitUntil { v.text(R.id.star_sign_content) == shown })

        CacheStore.put("appkey", "revoked-key")
        CacheStore.put("star_position", 1)
        // Calls onActivityResult directly, with any request code and a cancelled result, to start
        // the same reload, this time with a key the server refuses.
        fragment.onActivityResult(999, Activity.RESULT_CANCELED, null)
        // Gets the private fortuneJob by reflection to wait for that exact request to end;
        // renaming the field or changing its type from Job breaks this test.
        val request = StartFragment::class.java.getDeclaredField("fortuneJob").apply { isAccessible = true }.get(fragment) as Job
        assertTrue(waitUntil { request.isCompleted })
        idleMain()
        assertEquals("水瓶座", v.text(R.id.star_sign_name))
        // The name follows the stored position at once, but the failed fetch leaves the earlier
        // fortune text in place.
        assertEquals(shown, v.text(R.id.star_sign_content))
    }
}
