/*
 * Room type converters that store dates as epoch-millisecond longs and store string lists, artist
 * lists and a stream as Gson JSON text; each to-method reverses its matching from-method.
 */
package berlin.unitedwestream.app.db

import berlin.unitedwestream.app.data.Data
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class TypeConverter{
    @androidx.room.TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // Null passes through in both directions, so nullable date columns stay null.
        return value?.let { Date(it) }
    }

    @androidx.room.TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    @androidx.room.TypeConverter
    fun fromStringList(list: MutableList<String>): String {
        return Gson().toJson(
            list,
            object : TypeToken<List<String>>() {}.type
        )
    }

    @androidx.room.TypeConverter
    fun toStringList(stringList:String): MutableList<String>{
        // The TypeToken carries the generic list type, which Gson needs to build typed list
        // elements instead of raw objects.
        return Gson().fromJson(
            stringList,
            object : TypeToken<List<String>>() {}.type
        )
    }

    @androidx.room.TypeConverter
    fun fromArtistList(list: MutableList<Data.Artist>): String {
        return Gson().toJson(
            list,
            object : TypeToken<List<Data.Artist>>() {}.type
        )
    }

    @androidx.room.TypeConverter
    fun toArtistList(artistString:String): MutableList<Data.Artist>{
        // As with strings, the token lets Gson rebuild each element as a Data.Artist.
        return Gson().fromJson(
            artistString,
            object : TypeToken<List<Data.Artist>>() {}.type
        )
    }

    /**
     * A stream is stored as one JSON object column and read back by toStream.
     */
    @androidx.room.TypeConverter
    fun fromStream(stream: Data.Stream): String {
        return Gson().toJson(stream)
    }

    @androidx.room.TypeConverter
    fun toStream(streamString:String): Data.Stream{
        // A plain class token is enough here because Stream is not a generic type.
        return Gson().fromJson(
            streamString,
            Data.Stream::class.java
        )
    }


}
