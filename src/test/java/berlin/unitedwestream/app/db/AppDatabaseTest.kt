/*
 * Checks AppDatabase.updateDataSet on an in-memory Room database. After each call the table holds
 * exactly the passed list: rows with other ids are removed, rows with the same id are replaced,
 * and new ones are added. Each call returns the table ordered by id descending, and null empties
 * it. Main-thread queries are allowed because the test calls Room directly on the test thread.
 */
package berlin.unitedwestream.app.db

import androidx.room.Room
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AppDatabase.updateDataSet mirrors the fetched upcoming events into Room (J2's cache, J12's fallback). */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun tearDown() {
        db.close()
        // stopApp also runs here, since the test runs under the app's Application class.
        stopApp()
    }

    private fun data(id: String, venue: String, live: Boolean = false) =
        Data(id, listOf(Data.Artist(live, "Artist $id")), Data.Stream("2030-01-01T22:00:00+0000", "2030-01-01T20:00:00+0000"), venue)

    @Test
    fun updateDataSetMirrorsTheListAndNullEmptiesTheTable() {
        // The list passed in has ids 1 then 2; the result comes back as 2 then 1.
        assertEquals(listOf(data("2", "Tresor"), data("1", "Berghain")),
            db.updateDataSet(listOf(data("1", "Berghain"), data("2", "Tresor"))))

        // id 1 is gone -> deleted, 2 is replaced, 3 is added; the result is ordered by id descending
        val mirrored = listOf(data("3", "Watergate"), data("2", "Tresor II", live = true))
        assertEquals(mirrored, db.updateDataSet(mirrored.reversed()))
        assertEquals(mirrored, db.dataDao().getAllVenues())
        assertEquals(data("2", "Tresor II", live = true), db.dataDao().getVenueByName("Tresor II"))

        // null works like an empty list: every row is deleted and an empty list comes back.
        assertEquals(emptyList<Data>(), db.updateDataSet(null))
        assertEquals(emptyList<Data>(), db.dataDao().getAllVenues())
    }
}
