/*
 * Robolectric check of the first screen. With the stub serving no events, the app starts as
 * Android would start it. The bottom navigation must list home, archive and about in that order,
 * with home selected and the toolbar and the home swipe layout shown. tearDown stops Koin so each
 * test gets a new app.
 */
package berlin.unitedwestream.app

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun startOpensHomeWithToolbarAndBottomNavigation() {
        // An empty JSON array, so Home starts with no events at all.
        TestStub.serve("[]")
        val activity = startApp().get()

        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(
            listOf(R.id.navigation_home, R.id.navigation_archive, R.id.navigation_about),
            (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId }
        )
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)
        assertTrue(activity.findViewById<View>(R.id.sl_home).isShown)
    }
}
