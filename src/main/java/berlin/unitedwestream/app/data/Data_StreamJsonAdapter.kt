/*
 * Converts Data.Stream to and from a JSON object with the keys end_date, start_date and url.
 * Reading takes the keys in any order, records in a bit mask which ones were seen, and builds the
 * object through a reflected constructor that also receives the mask, so missing keys fall back to
 * the class's defaults. Writing always emits all three keys in a fixed order.
 */
package berlin.unitedwestream.app.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Data_StreamJsonAdapter(moshi: Moshi) : JsonAdapter<Data.Stream>() {
  /**
   * selectName returns a name's position in this list, so cases 0, 1 and 2 below must keep the
   * same order as these keys.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("end_date", "start_date", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "endDate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  @Volatile
  private var constructorRef: Constructor<Data.Stream>? = null

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Data.Stream").append(')') }

  public override fun fromJson(reader: JsonReader): Data.Stream {
    var endDate: String? = null
    var startDate: String? = null
    var url: String? = null
    // Each bit still set marks a parameter that was absent and takes its default value.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for end_date or start_date throws, while a missing key leaves
          // the variable null and its mask bit set.
          endDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endDate",
              "end_date", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          startDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate",
              "start_date", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          url = nullableStringAdapter.fromJson(reader)
          // A JSON null for url still clears bit 2, so that null replaces any default instead of
          // falling back to it.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<Data.Stream> = this.constructorRef
        ?: Data.Stream::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The last two arguments are the mask and the marker that Kotlin's synthetic defaults
    // constructor expects. With all three keys present, the mask ends as 0xfffffff8 and no default
    // is used.
    return localConstructor.newInstance(
        endDate,
        startDate,
        url,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: Data.Stream?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("end_date")
    stringAdapter.toJson(writer, value.endDate)
    writer.name("start_date")
    stringAdapter.toJson(writer, value.startDate)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
