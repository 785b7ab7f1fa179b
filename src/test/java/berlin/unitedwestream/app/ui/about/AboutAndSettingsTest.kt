/*
 * Robolectric tests for the About tab, the settings screen and the push topic subscription, each
 * starting the app with startApp() and stopping it in tearDown(). Navigation is driven by clicks
 * and menu items, and each step waits with idleUntil until the nav controller reaches the expected
 * destination. The push tests check two things that must agree: the "already_subscribed" flag in
 * the private "settings" preferences, and the topics that FirebaseMessaging reports as subscribed.
 * setUp serves an empty JSON array, so no test depends on event data.
 */
package berlin.unitedwestream.app.ui.about

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.findShown
import berlin.unitedwestream.app.idleUntil
import berlin.unitedwestream.app.startApp
import berlin.unitedwestream.app.stopApp
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutAndSettingsTest {

    private lateinit var activity: MainActivity

    /**
     * Read through the activity, so it can only be used after startApp() has set the activity.
     */
    private val topic get() = activity.getString(R.string.notification_topic)

    /**
     * Flag kept in the private "settings" preferences, defaulting to false when it is absent; the
     * push tests poll it to see when a subscribe or unsubscribe has gone through.
     */
    private val alreadySubscribed
        get() = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("already_subscribed", false)

    @Before
    fun setUp() {
        TestStub.serve("[]")
    }

    @After
    fun tearDown() = stopApp()

    /**
     * Relies on each bottom-navigation item id also being its destination id, so the same value
     * serves both for the click and for the wait.
     */
    private fun open(tab: Int) {
        activity.findViewById<View>(tab).performClick()
        idleUntil { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == tab }
    }

    @Test
    fun aboutButtonsOpenTheirUrlsOutsideTheApp() {
        activity = startApp().get()
        open(R.id.navigation_about)

        // Each entry pairs a clickable view with the string resource of the URL it should open.
        mapOf(
            R.id.bt_about_contact to R.string.url_about_contact,
            R.id.bt_about_impressum to R.string.url_about_imprint,
            R.id.bt_about_privacy to R.string.url_about_privacy,
            R.id.container_app_by to R.string.url_about_app_by
        ).forEach { (view, url) ->
            activity.findViewById<View>(view).performClick()
            // nextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the intent from its own click and not the one before.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
    }

    @Test
    fun licensesOpenTheLocalPageInADialog() {
        activity = startApp().get()
        open(R.id.navigation_about)

        activity.findViewById<View>(R.id.bt_about_licenses).performClick()
        // The dialog is shown after the navigation settles, so the test waits for it before it
        // looks up the destination and the title.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertEquals(R.id.openSourceLicensesDialog, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.about_legal_licenses),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // The page is loaded into a WebView inside the dialog's window, and the test checks the
        // local URL it was asked to load.
        val webView = findShown(dialog.window!!.decorView, WebView::class.java)
        assertEquals(activity.getString(R.string.url_about_licenses_local), shadowOf(webView).lastLoadedUrl)
        // the page is shipped with the app
        assertTrue(activity.assets.open("licenses.html").reader().readText().contains("Apache License"))
    }

    @Test
    fun settingsMenuOpensSettingsWithoutBottomNavigationAndAboutHidesIt() {
        activity = startApp().get()
        val nav = activity.findViewById<View>(R.id.nav_view)

        // clickMenuItem returns true only when the toolbar menu handled the item, so the assert
        // also checks that the settings action exists.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings))
        idleUntil { !nav.isShown }
        assertEquals(R.id.settingsFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        // The settings screen lists exactly three preference rows; the push tests rely on the
        // third one (index 2) being the push switch.
        assertEquals(3, settingsList().adapter?.itemCount)

        activity.onBackPressed()
        idleUntil { nav.isShown }
        open(R.id.navigation_about)
        // The toolbar menu is rebuilt after the tab change, so the looper is drained before the
        // visibility of the settings item is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).isVisible)
    }

    @Test
    fun pushSwitchSubscribesAndUnsubscribesTheTopic() {
        // Starts from a state where the literal "events" topic is not subscribed, so the
        // subscription seen after startup must come from the app.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("events")
        activity = startApp().get()
        idleUntil { alreadySubscribed }
        assertTrue(topic in FirebaseMessaging.getInstance().subscribedTopics)

        shadowOf(activity).clickMenuItem(R.id.action_settings)
        idleUntil { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.settingsFragment }
        // Draining the looper lets the preference list bind its rows, so getChildAt(2) has a view
        // to click.
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking the switch turns it off, which should clear the flag and drop the topic; the
        // second click below turns it on again.
        settingsList().getChildAt(2).performClick()
        idleUntil { !alreadySubscribed }
        assertFalse(topic in FirebaseMessaging.getInstance().subscribedTopics)

        settingsList().getChildAt(2).performClick()
        idleUntil { alreadySubscribed }
        assertTrue(topic in FirebaseMessaging.getInstance().subscribedTopics)
    }

    @Test
    fun matchingSubscriptionStateSendsNothing() {
        val messaging = FirebaseMessaging.getInstance()
        messaging.unsubscribeFromTopic("events")
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // commit() writes at once, before startApp(), so the app sees that it is already
        // subscribed when it starts.
        settings.edit().putBoolean("already_subscribed", true).commit()

        // enabled and already subscribed: no subscription is sent
        activity = startApp().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("events" in messaging.subscribedTopics)

        // disabled and not subscribed: no unsubscription is sent
        messaging.subscribeToTopic("events")
        // Clearing the flag before turning the preference off makes the stored state "not
        // subscribed", which matches "disabled".
        settings.edit().putBoolean("already_subscribed", false).commit()
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean(activity.getString(R.string.pref_key_push_notification), false).commit()
        shadowOf(Looper.getMainLooper()).idle()
        // "events" was subscribed by hand above, so it still being there proves that no
        // unsubscribe was sent.
        assertTrue("events" in messaging.subscribedTopics)
        assertFalse(alreadySubscribed)
    }

    /**
     * The nav host is the activity's primary navigation fragment, and the preference screen is the
     * primary fragment inside it.
     */
    private fun settingsList(): RecyclerView =
        (activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
            as PreferenceFragmentCompat).listView
}
