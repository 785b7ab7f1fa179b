/*
 * Moshi model of a response holding a data list and a meta object; absent JSON fields fall back to
 * an empty list, count 0 and a null nextPage.
 */
package berlin.unitedwestream.app.api

import berlin.unitedwestream.app.data.Data
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamDataResponse(
    @Json(name = "data") val data: List<Data> = emptyList(),
    @Json(name = "meta") val meta: Meta = Meta(),
) {

    @JsonClass(generateAdapter = true)
    data class Meta(
        @Json(name = "count") val count: Int = 0,
        @Json(name = "nextPage") val nextPage: String? = null,
    )
}
