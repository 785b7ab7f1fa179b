/*
 * Robolectric tests for the home list of upcoming events, built from JSON served by the stub.
 * Times are whole minutes from a fixed base, formatted once for the stub and once the way a row
 * shows them, so row() can build the expected text of every cell. rows() reads the four text cells
 * of each bound row, or null for a position that has no view yet. The last test binds a
 * DataViewHolder directly to check how artist lines and title spans are built.
 */
package berlin.unitedwestream.app.ui.home

import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.TestStub
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.databinding.ListItemDataBinding
import berlin.unitedwestream.app.event
import berlin.unitedwestream.app.idleUntil
import berlin.unitedwestream.app.startApp
import berlin.unitedwestream.app.stopApp
import berlin.unitedwestream.app.ui.common.FontSpan
import berlin.unitedwestream.app.ui.common.TopAlignSuperscriptSpan
import berlin.unitedwestream.stub.ApiStub
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Home's upcoming-events list (J2) and its error/empty paths (J12). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class HomeListTest {

    /**
     * Now, rounded down to a whole minute: 12:34:56.789 becomes 12:34:00.000, so the "HH:mm" of
     * any offset is exact.
     */
    private val base = System.currentTimeMillis() / 60_000 * 60_000
    private fun at(min: Long) = Date(base + min * 60_000)
    /**
     * The stub's own date format, so the served JSON parses the way the app expects.
     */
    private fun server(min: Long) = ApiStub.serverFormat().format(at(min))
    /**
     * Formats with the default locale and time zone, the same ones the rows use.
     */
    private fun fmt(p: String, min: Long) = SimpleDateFormat(p).format(at(min))
    private val klock = """[{"name":"Ben Klock","isLiveMusic":false}]"""

    /** A row's title, day, time range and artists, as shown. */
    private fun row(venue: String, s: Long, e: Long, artists: String) =
        listOf("live from $venue", fmt("dd|MM", s), fmt("HH:mm", s) + " – " + fmt("HH:mm", e), artists)

    @After
    fun tearDown() = stopApp()

    private fun MainActivity.rv() = findViewById<RecyclerView>(R.id.rv_data)

    private fun MainActivity.rows() = (0 until rv().adapter!!.itemCount).map { i ->
        val row = rv().findViewHolderForAdapterPosition(i)?.itemView ?: return@map null
        listOf(R.id.tv_list_item_title, R.id.tv_list_item_date, R.id.tv_list_item_start_end, R.id.tv_list_item_artists)
            .map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun startedAppListsUpcomingEventsSortedByStart() {
        TestStub.serve("[" + listOf(
            event("1", "Tresor", server(180), server(360), artists =
                """[{"name":"Ellen Allien","isLiveMusic":false},{"name":"Modeselektor","isLiveMusic":true}]"""),
            event("2", "Watergate", server(1440), server(1530), artists = """[{"name":"Dixon"}]"""),
            event("3", "Berghain", server(90), server(150), artists = klock),
        ).joinToString() + "]")
        val activity = startApp().get()

        assertTrue(idleUntil { activity.rows().size == 3 && activity.rows().all { it != null } })
        assertEquals(listOf(
            row("Berghain", 90, 150, "Ben Klock"),
            row("Tresor", 180, 360, "Ellen Allien\nModeselektor LIVE"),
            row("Watergate", 1440, 1530, "Dixon"),
        ), activity.rows())
    }

    /** A failed reload (pull to refresh with the API down) shows the network snackbar and keeps the cached rows. */
    @Test
    fun failedReloadShowsSnackbarAndKeepsCachedRows() {
        TestStub.serve("[" + event("1", "Berghain", server(90), server(150), artists = klock) + "]")
        val activity = startApp().get()
        val cached = listOf(row("Berghain", 90, 150, "Ben Klock"))
        assertTrue(idleUntil { activity.rows() == cached })
        // With the stub down the refresh fails; the finally block restarts it so later tests have
        // an API again.
        TestStub.stop()
        try {
            pullToRefresh(activity.findViewById(R.id.sl_home))
            assertTrue(idleUntil { activity.findViewById<TextView>(R.id.snackbar_text) != null })
            assertEquals("Network error: Please check your connection and try again",
                activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
            assertTrue(idleUntil { !activity.findViewById<SwipeRefreshLayout>(R.id.sl_home).isRefreshing })
            // The rows loaded before the failure stay on screen, and the empty view is not shown.
            assertEquals(cached, activity.rows())
            assertTrue(activity.rv().isShown)
            assertFalse(activity.findViewById<View>(R.id.empty_container).isShown)
        } finally {
            TestStub.restart()
        }
    }

    /** What a completed pull does; Robolectric does not run the spinner animation whose end calls the listener. */
    private fun pullToRefresh(view: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun emptyListShowsEmptyViewAndItsRefreshButtonReloads() {
        TestStub.serve("[]")
        val activity = startApp().get()
        val empty = activity.findViewById<View>(R.id.empty_container)
        assertTrue(idleUntil { empty.isShown })
        assertEquals("No upcoming events", activity.findViewById<TextView>(R.id.tv_empty_view).text.toString())

        TestStub.serve("[" + event("1", "Berghain", server(90), server(150), artists = klock) + "]")
        activity.findViewById<View>(R.id.bt_refresh).performClick()
        // The refresh button reloads from the stub, and the list then replaces the empty view.
        assertTrue(idleUntil { activity.rows().size == 1 && activity.rv().isShown && !empty.isShown })
    }

    @Test
    fun artistLinesDropBlankNamesAndMarkLiveArtists() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = ListItemDataBinding.inflate(LayoutInflater.from(context))
        // Binding the holder directly tests the row text without any network or list.
        val holder = DataAdapter.DataViewHolder(binding)
        val stream = Data.Stream(server(150), server(90))

        // The name " " is blank and is dropped, so only A and B remain.
        holder.bind(Data("1", listOf(Data.Artist(false, "A"), Data.Artist(false, " "), Data.Artist(true, "B")), stream, "Tresor"))
        val artists = binding.tvListItemArtists.text as Spanned
        assertEquals("A\nB LIVE", artists.toString())
        // Exactly one FontSpan exists, and it covers only the "LIVE" marker.
        val font = artists.getSpans(0, artists.length, FontSpan::class.java).single()
        assertEquals("LIVE", artists.substring(artists.getSpanStart(font), artists.getSpanEnd(font)))
        val title = binding.tvListItemTitle.text as Spanned
        val sup = title.getSpans(0, title.length, TopAlignSuperscriptSpan::class.java).single()
        // In "live from …" the word "from" is raised with the superscript span.
        assertEquals("from", title.substring(title.getSpanStart(sup), title.getSpanEnd(sup)))

        holder.bind(Data("2", listOf(Data.Artist(false, "C"), Data.Artist(false, "")), stream))
        // An empty name is dropped as well, leaving one line with no newline.
        assertEquals("C", binding.tvListItemArtists.text.toString())
    }
}
