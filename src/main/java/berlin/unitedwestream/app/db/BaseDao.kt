/*
 * Generic Room DAO operations for single rows and lists; inserts replace any row with a
 * conflicting key, while update and delete match rows by primary key.
 */
package berlin.unitedwestream.app.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: List<T>)

    @Update
    fun update(obj: T)

    @Update
    fun update(obj: List<T>)

    @Delete
    fun delete(obj: T)

    @Delete
    fun delete(obj: List<T>)
}
