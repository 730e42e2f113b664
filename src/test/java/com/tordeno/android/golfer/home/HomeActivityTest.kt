/*
 * Robolectric tests that start HomeActivity with the app's bundled config and check the tab bar,
 * sheets, weather label, notification count, permissions, version check and encrypted preferences.
 * Tests that need the network start a local Python server script and wait until port 8089 accepts
 * connections. Some tests replace the shared config and call refreshMenu so the tabs are rebuilt
 * from it.
 */
package com.tordeno.android.golfer.home

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.tordeno.android.application.ApplicationPS
import com.tordeno.android.golfer.R
import com.tordeno.android.golfer.entities.enums.BadgeNotifierType
import com.tordeno.android.golfer.weather.Weather
import com.tordeno.android.golfer.weather.WeatherUtils
import com.tordeno.android.util.Resource
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The activity is built on first use, and the started-activity queue is cleared so that tap
     * sees only intents its own click fires.
     */
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { shadowOf(it).clearNextStartedActivities() } }
    private val viewModel get() = home.viewModel
    private val quickAction get() = home.findViewById<TextView>(R.id.quick_action)

    /**
     * Drains the main looper every 20 ms until the condition holds or 5 seconds pass, and the
     * default condition stops after one round.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5000
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } while (!until() && System.currentTimeMillis() < end)
    }

    private fun withStub(block: () -> Unit) {
        val stub = ProcessBuilder("python3", "stubs/server.py").start()
        // The server process is destroyed even when the block throws.
        try { idle { runCatching { Socket("localhost", 8089).close() }.isSuccess }; block() } finally { stub.destroy() }
    }

    private fun texts(group: ViewGroup) = group.children.map { (it as TextView).text.toString() }.toList()
    private fun sheet(tag: String) = home.supportFragmentManager.findFragmentByTag(tag)!!.view as ViewGroup

    private fun tap(text: String, group: ViewGroup = home.findViewById(R.id.tab_bar)): Intent? {
        // For a missing label indexOf gives -1, getChildAt returns null and the click throws,
        // which fails the test.
        group.getChildAt(texts(group).indexOf(text)).performClick()
        idle()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun startShowsTabBar() {
        val tabBar = home.findViewById<ViewGroup>(R.id.tab_bar)
        // The bundled config is expected to yield these four tabs in order, each with a top icon.
        assertEquals(listOf("Home", "Call", "Club", "Menu"), texts(tabBar))
        assertTrue(tabBar.children.all { (it as TextView).compoundDrawables[1] != null })
        // Index 2 is the Club tab, which must carry the NEWS badge.
        assertEquals(setOf(BadgeNotifierType.NEWS), viewModel.getTabBarMenuItems()!![2].badgeNotifiers)
    }

    @Test
    fun tabBarRules() {
        val action = """"action":"web","args":["a"],"isPermissioned":true"""
        for (hide in listOf(false, true)) {
            ApplicationPS.sharedInstance.config = JSONObject("""{"tabBar":{"hideMenuTab":$hide},"tabBarDetails":[
                {"title":"A1",$action,"iconName":"ic_phone"},{"title":"A2","action":"web","args":["a"]},
                {"title":"A3","action":"call","args":["a"],"isPermissioned":true},{"title":"A4",$action,"iconName":"none"},
                {"title":"A5",$action},{"title":"A6",$action}]}""")
            viewModel.refreshMenu(home)
            val items = viewModel.getTabBarMenuItems()!!
            // Per this assertion, A2 (no isPermissioned) and A3 (action "call") are left out, and
            // three config tabs fit between Home and Menu. When Menu is hidden, A6 takes its slot.
            assertEquals(listOf("Home", "A1", "A4", "A5", if (hide) "A6" else "Menu"), items.map { it.title })
            // A1's ic_phone must resolve to a drawable, while A4's "none" resolves to 0.
            assertEquals(listOf(true, false), items.subList(1, 3).map { it.iconResourceId > 0 })
        }
    }

    @Test
    fun actionTabStartsItsAction() {
        val intent = tap("Call")!!
        // The Call tab must fire a dial intent for its number, and the Home tab starts nothing.
        assertEquals(Intent.ACTION_DIAL to "tel:+34910000000", intent.action to intent.dataString)
        assertNull(tap("Home"))
    }

    @Test
    fun subDetailsTabOpensSheet() {
        assertNull(tap("Club"))
        // The Club tab opens the "fast_action" sheet, and its News row carries the badge text
        // before it opens the news link.
        assertEquals(listOf("Club", "News ●", "Website"), texts(sheet("fast_action")))
        assertEquals("https://example.com/news", tap("News ●", sheet("fast_action"))!!.dataString)
    }

    @Test
    fun menuTabOpensMenu() {
        tap("Menu")
        assertEquals(listOf("Menu", "Pro shop"), texts(sheet("menu")))
    }

    @Test
    fun weatherFromForecast() = withStub {
        // Waits for the forecast from the local server to fill the label, expected as "10°" with a
        // leading icon.
        idle { quickAction.text.isNotEmpty() }
        assertEquals("10°", quickAction.text.toString())
        assertNotNull(quickAction.compoundDrawables[0])
    }

    @Test
    fun weatherRules() {
        // F maps to us and C to si. A forecast without a currently object must then clear both the
        // label and its icon.
        assertEquals(listOf("us", "si"), listOf("F", "C").map(WeatherUtils::finalizeUnits))
        viewModel.updateWeather(home, Weather(JSONObject("{}")))
        idle()
        assertEquals("", quickAction.text.toString())
        assertNull(quickAction.compoundDrawables[0])
    }

    @Test
    fun notificationCount() {
        // Counts above 99 show "99+", and zero shows empty text.
        for ((count, text) in listOf(150 to "99+", 7 to "7", 0 to "")) {
            viewModel.updateNotification(count)
            idle()
            assertEquals(text, quickAction.text.toString())
        }
    }

    @Test
    fun permissionsAskedUntilGranted() {
        // Both permission groups are requested at start, and granting only the base ones must
        // leave the Bluetooth group still needed.
        assertArrayEquals(viewModel.basePermissions + viewModel.bluetoothPermissions, shadowOf(home).lastRequestedPermission.requestedPermissions)
        shadowOf(home.application).grantPermissions(*viewModel.basePermissions)
        assertEquals(false to true, viewModel.needsPermission() to viewModel.needsBluetoothPermission())
    }

    @Test
    fun versionCheck() {
        // Before the server runs the request fails with ERROR. Once it runs, the activity's own
        // check shows the update toast and version 1.2.0 needs no update.
        val failed = HomeRepository().checkAppVersion("club", "1.0.0")
        idle { failed.value != null }
        assertEquals(Resource.Status.ERROR, failed.value!!.status)
        withStub {
            idle { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(home.getString(R.string.update_needed), ShadowToast.getTextOfLatestToast())
            val newest = HomeRepository().checkAppVersion("club", "1.2.0")
            idle { newest.value != null }
            assertFalse(newest.value!!.data!!.updateNeeded)
        }
    }

    @Test
    fun securePreferencesEncrypt() {
        // Neither the plain key nor the plain value may appear in the stored file, and a fresh
        // view model must read the value back.
        viewModel.getPreferences()!!.put("member", "1234")
        val raw = home.getSharedPreferences("secure-preferences", 0).all
        assertFalse("member" in raw.keys || "1234" in raw.values)
        assertEquals("1234", HomeViewModel(home.application).getPreferences()!!.getString("member"))
    }
}
