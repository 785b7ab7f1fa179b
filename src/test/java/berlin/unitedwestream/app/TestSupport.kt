package berlin.unitedwestream.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import berlin.unitedwestream.app.util.PlayerController
import berlin.unitedwestream.stub.ApiStub
import java.io.File
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * One API stub for the whole test run, on the port of api.base.url that the build reserves: the app
 * reads that url once, when Koin's modules first load. Each test writes the events the stub serves.
 */
object TestStub {
    val eventsFile: File = File.createTempFile("events", ".json").apply { deleteOnExit() }
    private val port = System.getProperty("api.base.url").substringAfterLast(':').toInt()
    var stub: ApiStub = start()
        private set

    private fun start() = ApiStub(eventsFile, port).start()

    fun serve(eventsJson: String) = eventsFile.writeText(eventsJson)

    fun stop() = stub.stop()

    fun restart() {
        stub = start()
    }
}

fun event(id: String, venue: String, start: String, end: String, url: String? = null, artists: String = "[]") =
    """{"id":"$id","venue":"$venue","artists":$artists,"stream":{"start_date":"$start","end_date":"$end","url":${url?.let { "\"$it\"" }}}}"""

/** Runs the main looper, with real time for the app's background threads, until the condition holds. */
fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
    val until = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}

fun startApp(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

fun View.shown() = isShown

/** The first view of that type shown in the tree under view. */
fun <T : View> findShown(view: View, type: Class<T>): T? = when {
    type.isInstance(view) && view.isShown -> type.cast(view)
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findShown(view.getChildAt(it), type) }
    else -> null
}

/** Releases what the app's singletons hold and stops Koin, so the next test starts a new app. */
fun stopApp() {
    GlobalContext.getOrNull()?.get<PlayerController>()?.releasePlayer()
    stopKoin()
}
