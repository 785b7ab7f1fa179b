/*
 * Reads and writes Data as a JSON object with the keys id, artists, stream and venue, handing each
 * value to an adapter obtained from the Moshi instance passed in. Reading collects each known key
 * into a nullable local, skips unknown keys and builds Data at the end, applying defaults for
 * absent keys. Writing always emits all four keys in fixed order.
 */
package berlin.unitedwestream.app.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Data>() {
    /**
     * The index of each name here is what selectName returns, so this order must match cases 0 to
     * 3 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "artists", "stream", "venue")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val listOfArtistAdapter: JsonAdapter<List<Data.Artist>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Data.Artist::class.java), emptySet(), "artists")

    private val streamAdapter: JsonAdapter<Data.Stream> = moshi.adapter(Data.Stream::class.java, emptySet(), "stream")

    override fun toString(): String = "GeneratedJsonAdapter(Data)"

    override fun fromJson(reader: JsonReader): Data {
        var id: String? = null
        var artists: List<Data.Artist>? = null
        var stream: Data.Stream? = null
        var venue: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // A key present with a JSON null value throws, whereas a key absent from the object
            // falls back to a default below; if a key appears twice, the later value wins.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> artists = listOfArtistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artists", "artists", reader)
                2 -> stream = streamAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stream", "stream", reader)
                3 -> venue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("venue", "venue", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Only id is required: a missing id throws, while missing artists, stream or venue become
        // an empty list, a default Stream and an empty string.
        return Data(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            artists = artists ?: emptyList(),
            stream = stream ?: Data.Stream(),
            venue = venue ?: "",
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: Data?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("artists")
        listOfArtistAdapter.toJson(writer, value.artists)
        writer.name("stream")
        streamAdapter.toJson(writer, value.stream)
        writer.name("venue")
        stringAdapter.toJson(writer, value.venue)
        writer.endObject()
    }
}
