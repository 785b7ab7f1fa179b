/*
 * Robolectric unit tests of PlayerController on its own, taken from Koin's global context without
 * starting any activity. One test checks when a stream counts as already set, the other how
 * toggleFullscreen with ifLandscape treats live and non-live streams. A registered listener
 * records every fullscreen change so the order of the callbacks can be checked.
 */
package berlin.unitedwestream.app.util

import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.stopApp
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerControllerTest {
    /**
     * Lazy, so the controller is resolved from Koin on first use inside a test.
     */
    private val pc by lazy { GlobalContext.get().get<PlayerController>() }
    private val live = Data("1", stream = Data.Stream(url = "http://host/1.m3u8"))

    @After
    fun tearDown() = stopApp()

    @Test
    fun streamIsAlreadySetWhenIdAndUrlMatch() {
        // With no current stream, null counts as already set; a real stream does not.
        assertTrue(pc.isStreamAlreadySet(null))
        assertFalse(pc.isStreamAlreadySet(live))
        pc.currentStream = live
        // Only the id and the URL are compared, so a different venue still matches.
        assertTrue(pc.isStreamAlreadySet(live.copy(venue = "other")))
        assertFalse(pc.isStreamAlreadySet(live.copy(stream = Data.Stream(url = "http://host/2.m3u8"))))
        assertFalse(pc.isStreamAlreadySet(live.copy(id = "2")))
        assertFalse(pc.isStreamAlreadySet(null))
    }

    @Test
    fun leavingFullscreenStopsOnlyNonLiveStreams() {
        val calls = mutableListOf<Boolean>()
        pc.registerCallback(object : PlayerController.Listener {
            override fun onFullScreenModeChanged(enable: Boolean, playerView: PlayerView?) { calls += enable }
        })
        pc.currentStream = live
        pc.isLive = true
        // Outside fullscreen, the ifLandscape call returns false and changes nothing, with no
        // callback.
        assertFalse(pc.toggleFullscreen(ifLandscape = true))
        assertFalse(pc.fullScreenMode)
        assertEquals(emptyList<Boolean>(), calls)

        assertTrue(pc.toggleFullscreen() && pc.fullScreenMode)
        // Inside fullscreen the same call leaves it, and a live stream stays current.
        assertTrue(pc.toggleFullscreen(ifLandscape = true))
        assertFalse(pc.fullScreenMode)
        assertSame(live, pc.currentStream)

        pc.toggleFullscreen()
        pc.isLive = false
        // Leaving fullscreen with a non-live stream clears the current stream.
        assertTrue(pc.toggleFullscreen(ifLandscape = true))
        assertNull(pc.currentStream)
        // One entry per change: enter, leave, enter, leave.
        assertEquals(listOf(true, false, true, false), calls)
    }
}
