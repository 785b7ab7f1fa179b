/*
 * Tests what happens to a live stream's audio outside the screen. The app starts on Home with one
 * event running now, and each test first waits until the shared PlayerController's player is
 * ready. Android's part is played by hand through Robolectric shadows: starting the requested
 * AudioPlayerService and reporting whether it runs in the foreground. The tests cover the
 * foreground notification, leaving and re-entering the foreground on pause and play, stopping and
 * task removal, which screen a tapped notification opens, and the background-audio preference.
 */
package berlin.unitedwestream.app.service

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.event
import berlin.unitedwestream.app.idleUntil
import berlin.unitedwestream.app.startApp
import berlin.unitedwestream.app.stopApp
import berlin.unitedwestream.app.util.PlayerController
import com.google.android.exoplayer2.Player
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class BackgroundAudioTest {

    private lateinit var app: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so each use asks the Koin graph of the app started in
     * setUp; stopApp ends that graph after every test.
     */
    private val playerController get() = GlobalContext.get().get<PlayerController>()

    @Before
    fun setUp() {
        // Event 7's times are given as now-30m and now+90m with a stream url, so it is running
        // when Home loads it.
        TestStub.serve("[${event("7", "Sisyphos", "now-30m", "now+90m", "/hls/live-7.m3u8")}]")
        app = startApp()
        // the live stream is prepared on Home and the player gets ready; its thread waits on the clock
        assertTrue(idleUntil {
            // idleFor moves the looper clock 10 ms each round so timed work is run; idle alone
            // runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            playerController.player?.playbackState == Player.STATE_READY
        })
    }

    @After
    fun tearDown() = stopApp()

    /** Android starts the service that the app asked for. */
    private fun startedService(): ServiceController<AudioPlayerService> {
        // Robolectric records the start request instead of running it. This takes that intent and
        // checks that it targets AudioPlayerService.
        val intent = shadowOf(app.get().application).nextStartedService
        assertEquals(AudioPlayerService::class.java.name, intent.component?.className)
        // create followed by onStartCommand with flags 0 and startId 1, as Android would run them
        // after a start request.
        return Robolectric.buildService(AudioPlayerService::class.java, intent).create().startCommand(0, 1)
    }

    private fun reportForeground(service: AudioPlayerService, foreground: Boolean) {
        // The ActivityManager shadow will then list this service as running, with the foreground
        // flag given.
        val info = ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(service, AudioPlayerService::class.java)
            this.foreground = foreground
        }
        shadowOf(service.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(info))
    }

    @Test
    fun playingStreamRunsTheServiceInTheForegroundWithItsNotification() {
        val service = startedService().get()
        // Waits until the service has called startForeground with a notification.
        idleUntil { shadowOf(service).lastForegroundNotification != null }

        val notifications = shadowOf(app.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // The notification's title is the event's venue, and exactly one notification is posted.
        assertEquals("Sisyphos", notifications.single().extras.getCharSequence("android.title").toString())
        // The text joins two parts with an en dash surrounded by spaces.
        assertTrue(notifications.single().extras.getCharSequence("android.text")!!.contains(" – "))
        assertFalse(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun serviceFollowsTheNotificationInAndOutOfTheForegroundAndStops() {
        val controller = startedService()
        val service = controller.get()
        idleUntil { shadowOf(service).lastForegroundNotification != null }

        // paused: the notification is no longer ongoing and the service leaves the foreground, keeping it
        reportForeground(service, true)
        // The foreground report is set before the play state changes, so anything read during that
        // change already sees it.
        playerController.player!!.playWhenReady = false
        // idleUntil returns false on timeout without failing; the assertion after each wait is
        // what fails the test.
        idleUntil { shadowOf(service).isForegroundStopped }
        assertFalse(shadowOf(service).notificationShouldRemoved)

        // playing again: back in the foreground
        reportForeground(service, false)
        // This time the service is reported as not in the foreground before playback resumes.
        playerController.player!!.playWhenReady = true
        idleUntil { !shadowOf(service).isForegroundStopped }
        assertFalse(shadowOf(service).isForegroundStopped)

        // the stream stops: the notification is cancelled and the service stops itself
        playerController.stopPlayer(true)
        // Waits for the service's stopSelf, which follows stopPlayer(true).
        idleUntil { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)

        // the task is removed: the player is released
        service.onTaskRemoved(null)
        // onTaskRemoved is called directly on the service; afterwards the shared controller holds
        // no player.
        assertNull(playerController.player)
    }

    @Test
    fun notificationTapReturnsToHomeOnlyWithItsExtraWhileLive() {
        val activity = app.get()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // Moves navigation off Home first, so any return to Home caused by an intent can be seen.
        activity.findViewById<View>(R.id.navigation_archive).performClick()
        idleUntil { navController.currentDestination?.id == R.id.navigation_archive }

        // An intent without the extra leaves the current destination unchanged.
        app.newIntent(Intent(activity, MainActivity::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_archive, navController.currentDestination?.id)

        // With the extra notification set to true, the same intent brings navigation back to Home.
        app.newIntent(Intent(activity, MainActivity::class.java).putExtra("notification", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_home, navController.currentDestination?.id)
    }

    @Test
    fun backgroundAudioOffPausesNowAndWhenTheScreenStops() {
        val player = playerController.player!!
        val preferences = PreferenceManager.getDefaultSharedPreferences(app.get())
        // The key comes from resources, so the test writes the same entry that the settings screen
        // writes.
        val key = app.get().getString(R.string.pref_key_background_audio)

        // on: stopping the screen keeps playing
        app.pause().stop()
        // While the preference is on, pausing and stopping the activity leaves playWhenReady true.
        assertTrue(player.playWhenReady)

        // switched off: paused at once
        preferences.edit().putBoolean(key, false).commit()
        // The assertion follows commit with no looper idle in between, so the pause must happen
        // while the write's change is delivered.
        assertFalse(player.playWhenReady)

        // off: stopping the screen pauses
        app.restart().resume()
        // The activity is brought back and playback resumed by hand, so the next stop is the only
        // thing left that can pause it.
        player.playWhenReady = true
        app.pause().stop()
        // With the preference off, stopping the activity sets playWhenReady to false.
        assertFalse(player.playWhenReady)
    }
}
