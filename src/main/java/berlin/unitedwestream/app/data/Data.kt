/*
 * Models one stream listing that is read from JSON and stored in the Room table datamodel, with
 * venue kept in a column named name. Stream holds the start and end as raw strings and parses them
 * to dates through DateConverter on each access. Those dates decide whether the stream is playing
 * at a given moment and build its start–end label.
 */
package berlin.unitedwestream.app.data

import android.content.Context
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.util.DateConverter
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
@Entity(tableName = "datamodel")
data class Data(
    @PrimaryKey @Json(name = "id") val id: String,
    @Json(name = "artists") val artists: List<Artist> = emptyList(),
    @Json(name = "stream") val stream: Stream = Stream(),
    @ColumnInfo(name = "name") @Json(name = "venue") val venue: String = "",
) {

    @JsonClass(generateAdapter = true)
    data class Artist(
        @Json(name = "isLiveMusic") val isLiveMusic: Boolean = false,
        @Json(name = "name") val name: String = "",
    )

    @JsonClass(generateAdapter = true)
    data class Stream(
        @Json(name = "end_date") val endDate: String = "",
        @Json(name = "start_date") val startDate: String = "",
        @Json(name = "url") val url: String? = null,
    ) {

        val startDateFormatted: Date?
            get() = startDate.takeIf { it.isNotBlank() }?.let { DateConverter.dateFromServerAltFormat(it) }

        val endDateFormatted: Date?
            get() = endDate.takeIf { it.isNotBlank() }?.let { DateConverter.dateFromServerAltFormat(it) }

        /**
         * False whenever either date is blank or the converter returns null for it; both bounds
         * are exclusive.
         */
        fun isPlaying(now: Date) =
            startDateFormatted?.before(now) == true && endDateFormatted?.after(now) == true

        fun getStartToEndTime(context: Context): String {
            val startTime = startDateFormatted?.let { DateConverter.timeFromDate(it) }
            // Yields an empty string when there is no start time.
            return startTime?.let {
                context.getString(R.string.time_start_end, it, DateConverter.timeFromDate(endDateFormatted))
            }.orEmpty()
        }
    }
}
