/*
 * Robolectric tests for the Archive tab: paging past events from the stub, playing a tapped row,
 * the footer's load states and the empty view. pastEvents builds the JSON the stub serves.
 * openArchive starts the app, switches to the tab and keeps the list, its ArchiveAdapter and the
 * request count taken before the start. Tests then compare only the requests made after that count
 * and read the player from Koin's global context.
 */
package berlin.unitedwestream.app.ui.archive

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.paging.LoadState
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.event
import berlin.unitedwestream.app.idleUntil
import berlin.unitedwestream.app.startApp
import berlin.unitedwestream.app.stopApp
import berlin.unitedwestream.app.util.PlayerController
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Past events a1 (newest) .. aN; urlless ids have no stream url. */
fun pastEvents(n: Int, urlless: Set<Int> = emptySet()) = (1..n).joinToString(",", "[", "]") {
    // Event n runs from 2n hours ago to 2n−1 hours ago, so a1 (2h to 1h ago) is the newest and a3
    // (6h to 5h ago) is older. A listed id gets a null URL.
    event("a$it", "V$it", "now-${2 * it}h", "now-${2 * it - 1}h", if (it in urlless) null else "/a$it.m3u8",
        """[{"name":"DJ $it"}]""")
}

@RunWith(RobolectricTestRunner::class)
class ArchiveTest {

    @After
    fun tearDown() = stopApp()

    private lateinit var activity: MainActivity
    private lateinit var root: View
    private lateinit var rv: RecyclerView
    /**
     * Request count taken just before the app starts, so drop(before) leaves only the requests
     * this test caused.
     */
    private var before = 0
    private lateinit var adapter: ArchiveAdapter
    /**
     * The list's ConcatAdapter holds the rows at index 0 and the load-state footer at index 1.
     */
    private val footer get() = (rv.adapter as ConcatAdapter).adapters[1] as ArchiveLoadAdapter
    private val player get() = GlobalContext.get().get<PlayerController>()

    private fun openArchive(idle: Boolean = true) {
        before = TestStub.stub.requests.size
        activity = startApp().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(R.id.navigation_archive).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // Task by task, so that a test gets the list before its first page is in.
        repeat(100) { if ((host.primaryNavigationFragment as? ArchiveFragment)?.view == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        root = (host.primaryNavigationFragment as ArchiveFragment).requireView()
        rv = root.findViewById(R.id.rv_data)
        adapter = (rv.adapter as ConcatAdapter).adapters[0] as ArchiveAdapter
        // With idle false the caller waits on its own, as when an empty archive would never give a
        // row.
        if (idle) assertTrue(idleUntil { adapter.itemCount > 0 })
    }

    /**
     * Fails with a null pointer if the row at that position has not been laid out.
     */
    private fun tap(position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun snackbarText() = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test
    fun archiveListsPastEventsPageByPageUntilNextPageIsNull() {
        TestStub.serve(pastEvents(8))
        openArchive()
        // NotLoading(true) on the footer means the end was reached, which for these 8 events came
        // after exactly two page requests.
        assertTrue(idleUntil { adapter.itemCount == 8 && footer.loadState == LoadState.NotLoading(true) })
        assertEquals(listOf("/v1/archive/", "/v1/archive/?page=2"),
            TestStub.stub.requests.drop(before).filter { it.startsWith("/v1/archive") })
        assertEquals((1..8).map { "a$it" }, adapter.snapshot().items.map { it.id })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("V1", text(R.id.tv_list_item_title))
        assertEquals("DJ 1", text(R.id.tv_list_item_artists))
        // Day and month separated by a pipe, the same "dd|MM" form the home list uses.
        assertTrue(text(R.id.tv_list_item_date).matches(Regex("""\d\d\|\d\d""")))
        assertTrue(text(R.id.tv_list_item_start_end).matches(Regex("""\d\d:\d\d – \d\d:\d\d""")))
    }

    @Test
    fun tappingARowPlaysItsArchivedStreamFullscreen() {
        TestStub.serve(pastEvents(2))
        openArchive()
        // Position 1 is a2, the second newest event.
        tap(1)
        // The loading view appears on the tap itself, before the event's fetch has finished.
        assertTrue(root.findViewById<View>(R.id.loading_view).isShown)
        assertTrue(idleUntil { player.currentStream != null })
        assertTrue("/v1/archive/a2" in TestStub.stub.requests.drop(before))
        assertEquals("a2", player.currentStream!!.id)
        // The event's relative path is resolved against the stub's base URL.
        assertEquals("${TestStub.stub.baseUrl}/a2.m3u8", player.currentStream!!.stream.url)
        // An archived stream plays as not live, in landscape, with position, seek bar and duration
        // visible.
        assertFalse(player.isLive)
        assertTrue(activity.findViewById<View>(R.id.player_view_main).isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        listOf(R.id.exo_position, R.id.exo_progress, R.id.exo_duration).forEach {
            assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility)
        }
    }

    @Test
    fun eventWithoutUrlShowsErrorAndFailedFetchPlaysTheTappedRow() {
        // a1 has no URL, so tapping row 0 can't play anything.
        TestStub.serve(pastEvents(2, urlless = setOf(1)))
        openArchive()
        assertTrue(idleUntil { adapter.itemCount == 2 })
        tap(0)
        // The snackbar joins the network error title and message with ": ".
        val error = activity.getString(R.string.general_network_error_title) + ": " +
            activity.getString(R.string.general_network_error_message)
        assertTrue(idleUntil { snackbarText() == error })
        assertTrue(idleUntil { !root.findViewById<View>(R.id.loading_view).isShown })
        assertNull(player.currentStream)

        // a2 is gone from the stub: its fetch gets a 404, and the tapped row's own data plays.
        TestStub.serve(pastEvents(1, urlless = setOf(1)))
        // The adapter still holds the old two rows, so position 1 is still a2.
        tap(1)
        assertTrue(idleUntil { player.currentStream != null })
        assertTrue("/v1/archive/a2" in TestStub.stub.requests.drop(before))
        assertEquals("${TestStub.stub.baseUrl}/a2.m3u8", player.currentStream!!.stream.url)
    }

    @Test
    fun footerShowsSpinnerWhileLoadingAndRetryWhenAPageFailed() {
        var retries = 0
        val holder = NetworkStateItemViewHolder(
            FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))) { retries++ }
        // Visibilities of the spinner and of the error block, in that order.
        val shown = { listOf(R.id.progress_bar, R.id.error_container).map { holder.itemView.findViewById<View>(it).visibility } }

        holder.bindTo(LoadState.Loading)
        assertEquals(listOf(View.VISIBLE, View.GONE), shown())
        holder.bindTo(LoadState.Error(IOException()))
        assertEquals(listOf(View.GONE, View.VISIBLE), shown())
        holder.itemView.findViewById<View>(R.id.retry_button).performClick()
        assertEquals(1, retries)
        // A finished load hides both the spinner and the error block.
        holder.bindTo(LoadState.NotLoading(true))
        assertEquals(listOf(View.GONE, View.GONE), shown())
    }

    @Test
    fun emptyArchiveShowsEmptyViewWhoseRefreshLoadsTheList() {
        TestStub.serve("[]")
        // No row will ever appear, so openArchive must not wait for one.
        openArchive(idle = false)
        val empty = root.findViewById<View>(R.id.empty_container)
        assertTrue(idleUntil { empty.isShown })
        assertEquals(activity.getString(R.string.empty_no_archived_events),
            empty.findViewById<TextView>(R.id.tv_empty_view).text.toString())
        TestStub.serve(pastEvents(1))
        empty.findViewById<View>(R.id.bt_refresh).performClick()
        assertTrue(idleUntil { adapter.itemCount == 1 && rv.isShown && !empty.isShown })
    }
}
