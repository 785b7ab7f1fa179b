/*
 * Stand-in for the United We Stream web API and its HLS stream host, for runs and tests on this
 * machine. It binds to loopback only and computes every answer from an events JSON file (an
 * array of events in the API's own format), read again on each request:
 *   GET /v1/streams/          events whose end is still ahead, with meta.count
 *   GET /v1/archive/?page=N   ended events, newest first, 6 a page, meta.nextPage or null
 *   GET /v1/archive/{id}      the list envelope with that one event, 404 if unknown
 *   GET /...m3u8              an HLS playlist for a stream url, one 10 s segment
 *   GET /...aac               that segment: ADTS frame headers around silent-looking filler
 * A date may be written relative to now ("now", "now+90m", "now-2h", "now+1d"), and a stream url
 * that starts with "/" is answered as an absolute url on the stub's own address.
 */
package berlin.unitedwestream.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class ApiStub(var eventsFile: File, port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every request path (with its query) in the order it came in. */
    val requests = CopyOnWriteArrayList<String>()

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(exchange.requestURI.toString())
        println("stub: ${exchange.requestMethod} ${exchange.requestURI}")
        val now = Date()
        val events = readEvents()
        when {
            path.endsWith(".m3u8") -> send(exchange, 200, PLAYLIST.toByteArray(), "application/vnd.apple.mpegurl")
            path.endsWith(".aac") -> send(exchange, 200, SEGMENT, "audio/aac")
            path == "/v1/streams/" -> {
                val upcoming = events.filter { end(it)?.after(now) == true }
                send(exchange, 200, envelope(upcoming, null))
            }
            path == "/v1/archive/" -> {
                val page = query(exchange, "page")?.toIntOrNull() ?: 1
                val archived = events.filter { end(it)?.after(now) == false }
                    .sortedByDescending { start(it) }
                val from = (page - 1) * PAGE_SIZE
                val next = if (from + PAGE_SIZE < archived.size) (page + 1).toString() else null
                send(exchange, 200, envelope(archived.drop(from).take(PAGE_SIZE), next))
            }
            path.startsWith("/v1/archive/") -> {
                val id = path.removePrefix("/v1/archive/")
                val event = events.find { it.get("id").asString == id }
                if (event == null) send(exchange, 404, """{"error":"not found"}""")
                else send(exchange, 200, envelope(listOf(event), null))
            }
            else -> send(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun readEvents(): List<JsonObject> {
        val now = System.currentTimeMillis()
        return JsonParser.parseString(eventsFile.readText()).asJsonArray.map { element ->
            element.asJsonObject.deepCopy().also { event ->
                val stream = event.getAsJsonObject("stream") ?: return@also
                listOf("start_date", "end_date").forEach { key ->
                    stream.get(key)?.takeUnless { it.isJsonNull }?.asString?.let {
                        stream.addProperty(key, resolveDate(it, now))
                    }
                }
                stream.get("url")?.takeUnless { it.isJsonNull }?.asString
                    ?.takeIf { it.startsWith("/") }?.let { stream.addProperty("url", baseUrl + it) }
            }
        }
    }

    private fun resolveDate(value: String, now: Long): String {
        val match = RELATIVE.matchEntire(value) ?: return value
        val (amount, unit) = match.destructured
        val minutes = when (unit) { "d" -> 1440L; "h" -> 60L; else -> 1L }
        val offset = if (amount.isEmpty()) 0L else amount.toLong() * minutes * 60_000L
        return serverFormat().format(Date(now + offset))
    }

    private fun stream(event: JsonObject, key: String): Date? =
        event.getAsJsonObject("stream")?.get(key)?.takeUnless { it.isJsonNull }?.asString
            ?.let { runCatching { serverFormat().parse(it) }.getOrNull() }

    private fun start(event: JsonObject) = stream(event, "start_date")

    private fun end(event: JsonObject) = stream(event, "end_date")

    private fun envelope(events: List<JsonObject>, nextPage: String?): String {
        val meta = JsonObject().apply {
            addProperty("count", events.size)
            add("nextPage", nextPage?.let { com.google.gson.JsonPrimitive(it) } ?: JsonNull.INSTANCE)
        }
        val body = JsonObject().apply {
            add("data", JsonArray().apply { events.forEach { add(it) } })
            add("meta", meta)
        }
        return Gson().newBuilder().serializeNulls().create().toJson(body)
    }

    private fun query(exchange: HttpExchange, name: String): String? =
        exchange.requestURI.rawQuery?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { it[0] == name }?.getOrNull(1)

    private fun send(exchange: HttpExchange, status: Int, body: String) =
        send(exchange, status, body.toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        // No kept-alive connections, so none goes stale when a run stops and restarts the stub.
        exchange.responseHeaders.add("Connection", "close")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PAGE_SIZE = 6
        private val RELATIVE = Regex("""now(?:([+-]\d+)([mhd]))?""")
        private const val PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n" +
            "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nsegment0.aac\n#EXT-X-ENDLIST\n"

        /** 10 s of AAC-LC frames (44.1 kHz, stereo, 1024 samples each) in ADTS headers. */
        private val SEGMENT: ByteArray = run {
            val payload = byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8c.toByte(), 0x1c)
            val length = 7 + payload.size
            val frame = byteArrayOf(
                0xff.toByte(), 0xf1.toByte(), 0x50, (0x80 or (length shr 11)).toByte(),
                (length shr 3).toByte(), ((length and 7) shl 5 or 0x1f).toByte(), 0xfc.toByte()
            ) + payload
            ByteArray(frame.size * 431) { frame[it % frame.size] }
        }

        /** The API's date format, as DateConverter reads it. */
        fun serverFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
    }
}
