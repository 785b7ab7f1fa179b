/*
 * Converts Data.Artist to and from a JSON object with isLiveMusic and name keys, using the Boolean
 * and String adapters from Moshi. fromJson fills nullable locals while scanning keys, then
 * substitutes false or an empty string for any key the object lacks; toJson always writes both
 * keys in order.
 */
package berlin.unitedwestream.app.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Data_ArtistJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Data.Artist>() {
    /**
     * Positions here map to the 0 and 1 cases in fromJson; selectName gives -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isLiveMusic", "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isLiveMusic")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(Data.Artist)"

    override fun fromJson(reader: JsonReader): Data.Artist {
        var isLiveMusic: Boolean? = null
        var name: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // For example {"name":"A","extra":1} yields isLiveMusic false and name A because the
            // unknown key is skipped, while {"name":null} throws instead of defaulting.
            when (reader.selectName(options)) {
                0 -> isLiveMusic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLiveMusic", "isLiveMusic", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return Data.Artist(
            isLiveMusic = isLiveMusic ?: false,
            name = name ?: "",
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: Data.Artist?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("isLiveMusic")
        booleanAdapter.toJson(writer, value.isLiveMusic)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
