/*
 * Room database for Data rows, with a sync step that makes the stored rows match a freshly fetched
 * list.
 */
package berlin.unitedwestream.app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import berlin.unitedwestream.app.data.Data

@Database(entities = [Data::class], version = 1, exportSchema = false)
@TypeConverters(TypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dataDao(): DataDao;

    /**
     * Deletes stored rows whose id is absent from venues, then inserts every venue with REPLACE so
     * matching ids are overwritten; a null list clears the table and returns empty. Otherwise
     * returns the rows re-read, ordered by id descending.
     */
    fun updateDataSet(venues: List<Data>?): List<Data>{
        if (venues != null) {
            val allDbVenues = dataDao().getAllVenues()
            for(venue in allDbVenues){
                val venueToKeep = venues.find { candidate -> candidate.id == venue.id }
                if(venueToKeep == null) dataDao().delete(venue)
            }
            venues.forEach(){
                dataDao().insert(it)
            }
        } else {

            dataDao().deleteAll()
            return emptyList()
        }
        return dataDao().getAllVenues()
    }
}
