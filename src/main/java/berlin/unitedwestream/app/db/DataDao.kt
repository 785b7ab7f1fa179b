/*
 * Room queries over the datamodel table, adding reads and a bulk delete to the inherited BaseDao
 * operations.
 */
package berlin.unitedwestream.app.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import berlin.unitedwestream.app.data.Data

@Dao
interface DataDao : BaseDao<Data> {
    /**
     * The LiveData form re-emits whenever the table changes, unlike the one-shot getAllVenues.
     */
    @Query("SELECT * FROM datamodel")
    fun getAllVenuesLiveData(): LiveData<List<Data>>

    @Query("SELECT * FROM datamodel ORDER BY id DESC")
    fun getAllVenues(): List<Data>

    @Query("SELECT * FROM datamodel WHERE name = :name")
    fun getVenueByName(name: String): Data

    @Query("DELETE FROM datamodel")
    fun deleteAll()
}
