/*
 * Robolectric tests for the home screen's stream area: playing a live event, the hint for a live
 * event without a URL, the countdown to the next event, fullscreen and the Data.Stream.isPlaying
 * window. Each app test serves one event with times relative to now, starts the app and reads the
 * PlayerController from Koin. Polling is checked by counting GETs of /v1/streams/ while the main
 * looper is moved forward with advance(). The last test needs no app and checks isPlaying on its
 * own.
 */
package berlin.unitedwestream.app.ui.home

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.event
import berlin.unitedwestream.app.idleUntil
import berlin.unitedwestream.app.shown
import berlin.unitedwestream.app.startApp
import berlin.unitedwestream.app.stopApp
import berlin.unitedwestream.app.ui.common.CountdownView
import berlin.unitedwestream.app.util.PlayerController
import com.google.android.exoplayer2.ui.PlayerView
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeStreamTest {
    private lateinit var activity: MainActivity
    private val pc get() = GlobalContext.get().get<PlayerController>()
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun streamGets() = TestStub.stub.requests.count { it == "/v1/streams/" }
    /**
     * Moves the paused main looper's clock forward, running every task that falls due.
     */
    private fun advance(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun start(event: String) {
        TestStub.serve("[$event]")
        activity = startApp().get()
    }

    @After
    fun tearDown() = stopApp()

    @Test
    fun liveEventPlaysOnHomeAndIsNotReprepared() {
        start(event("1", "Club", "now-30m", "now+90m", "/hls/live-1.m3u8"))
        assertTrue(idleUntil { pc.currentStream != null })
        // The event runs from 30 minutes ago to 90 minutes from now, so it is live and plays with
        // its URL resolved against the stub's base URL.
        val player = pc.player!!
        assertEquals(TestStub.stub.baseUrl + "/hls/live-1.m3u8", player.currentMediaItem?.playbackProperties?.uri.toString())
        assertTrue(pc.isLive && player.playWhenReady)
        assertSame(player, v<PlayerView>(R.id.player_view).player)
        assertTrue(v<View>(R.id.player_view).shown())
        assertEquals(View.INVISIBLE, v<View>(R.id.count_down_next_stream).visibility)

        // polled every 30 s; the same event again keeps the prepared source
        val source = pc.currentMediaSource
        val adapter = v<RecyclerView>(R.id.rv_data).adapter as DataAdapter
        val gets = streamGets()
        advance(Duration.ofSeconds(29))
        // No new GET after 29 s; the bounded idleUntil returns false here.
        assertFalse(idleUntil(500) { streamGets() > gets })
        val list = adapter.currentList
        advance(Duration.ofSeconds(1))
        // The poll at 30 s both fetches and hands a new list to the adapter, yet the source stays
        // the same.
        assertTrue(idleUntil { streamGets() > gets && adapter.currentList !== list })
        assertSame(source, pc.currentMediaSource)
    }

    @Test
    fun liveEventWithoutUrlShowsHintAndPollsEvery10s() {
        start(event("2", "Club", "now-30m", "now+90m"))
        // With no URL the player stays hidden, and the faster 10 s poll keeps asking for one.
        assertTrue(idleUntil { v<View>(R.id.tv_stream_will_start_soon).shown() })
        assertFalse(v<View>(R.id.player_view).shown())
        val gets = streamGets()
        advance(Duration.ofSeconds(10))
        assertTrue(idleUntil { streamGets() > gets })
    }

    @Test
    fun countdownShowsRemainingTimeAndStartsStreamOnFinish() {
        start(event("3", "Club", "now+62m", "now+3h", "/hls/next-3.m3u8"))
        // Waits until the timer has filled in real numbers in place of the "--" placeholders.
        assertTrue(idleUntil { v<View>(R.id.count_down_next_stream).shown() && text(R.id.tv_countdown_hours) != "--" })
        // Room may hand the list on twice, and each hand-over restarts the timer from the real time
        idleUntil(1000) { false }
        assertFalse(v<View>(R.id.player_view).shown())
        // The start is 62 minutes away, so after a moment 1 hour and 1 minute remain; the labels
        // are singular for 1, and seconds stay plural as long as the value isn't 1.
        assertEquals(listOf("1", "hour", "1", "minute", "seconds"), listOf(text(R.id.tv_countdown_hours),
            text(R.id.tv_countdown_hours_label), text(R.id.tv_countdown_minutes),
            text(R.id.tv_countdown_minutes_label), text(R.id.tv_countdown_seconds_label)))
        val seconds = text(R.id.tv_countdown_seconds).toLong()
        // If 57 seconds are shown, advancing 56 leaves exactly 1, with the singular label.
        advance(Duration.ofSeconds(seconds - 1))
        assertEquals("1 second", text(R.id.tv_countdown_seconds) + " " + text(R.id.tv_countdown_seconds_label))

        // no future event: the numbers reset
        val countdown = v<CountdownView>(R.id.count_down_next_stream)
        val list = (v<RecyclerView>(R.id.rv_data).adapter as DataAdapter).currentList
        // With no future event the timer shows "--" in all three number fields.
        countdown.startTimer(emptyList())
        val numbers = listOf(R.id.tv_countdown_hours, R.id.tv_countdown_minutes, R.id.tv_countdown_seconds)
        assertEquals(listOf("--", "--", "--"), numbers.map(::text))

        countdown.startTimer(list)
        // Restarting with the real list and passing the 62 minutes lets the timer finish, which
        // starts event 3 on the home player and resets the numbers.
        advance(Duration.ofMinutes(62))
        assertTrue(idleUntil { pc.currentStream?.id == "3" })
        assertEquals(TestStub.stub.baseUrl + "/hls/next-3.m3u8", pc.player?.currentMediaItem?.playbackProperties?.uri.toString())
        assertTrue(v<View>(R.id.player_view).shown())
        assertEquals(listOf("--", "--", "--"), numbers.map(::text))
    }

    @Test
    fun fullscreenButtonMovesLivePlayerToMainViewAndBackLeaves() {
        start(event("4", "Club", "now-30m", "now+90m", "/hls/live-4.m3u8"))
        assertTrue(idleUntil { pc.currentStream != null })
        val home = v<PlayerView>(R.id.player_view)
        val main = v<PlayerView>(R.id.player_view_main)
        home.findViewById<View>(R.id.exo_fullscreen_button).performClick()
        // A zero bound with a condition that never holds just runs what is already due on the
        // looper.
        idleUntil(0) { false }
        assertSame(main, pc.currentPlayerView)
        assertSame(pc.player, main.player)
        assertTrue(main.shown())
        // The fullscreen view must lie above the app bar in z order, or the bar would cover it.
        assertTrue(main.z > v<View>(R.id.appBarLayout).z) // drawn over the app bar
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.GONE, v<View>(R.id.nav_view).visibility)
        // the controller replaces exo_progress_placeholder with its time bar, exo_progress
        listOf(R.id.exo_position, R.id.exo_duration, R.id.exo_progress)
            .forEach { assertEquals(View.INVISIBLE, main.findViewById<View>(it).visibility) }

        // Back leaves fullscreen in portrait, moves the player back to the home view and keeps
        // stream 4 playing.
        activity.onBackPressed()
        idleUntil(0) { false }
        assertFalse(pc.fullScreenMode)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(v<View>(R.id.nav_view).shown())
        assertFalse(main.shown())
        assertSame(home, pc.currentPlayerView)
        assertSame(pc.player, home.player)
        assertEquals("4", pc.currentStream?.id)
    }

    @Test
    fun streamIsPlayingStrictlyBetweenParsableStartAndEnd() {
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        val start = Date(1_600_000_000_000)
        // The stream lasts 7,200,000 ms, that is two hours after start.
        val end = Date(start.time + 7_200_000)
        val stream = Data.Stream(startDate = fmt.format(start), endDate = fmt.format(end))
        val at = { ms: Long -> Date(ms) }
        assertEquals(listOf(false, true, true, false),
            listOf(start.time, start.time + 1000, end.time - 1000, end.time).map { stream.isPlaying(at(it)) })
        val mid = at(start.time + 3_600_000)
        // A blank date, or one that doesn't match the pattern, counts as not playing.
        assertFalse(stream.copy(startDate = "").isPlaying(mid))
        assertFalse(stream.copy(endDate = " ").isPlaying(mid))
        assertFalse(stream.copy(startDate = "yesterday").isPlaying(mid))
        assertFalse(stream.copy(endDate = "2020-09-13 14:26").isPlaying(mid))
    }
}
