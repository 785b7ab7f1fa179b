package berlin.unitedwestream.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.service.AudioPlayerService
import berlin.unitedwestream.app.util.PlayerController
import berlin.unitedwestream.stub.ApiStub
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (README): the stub serves -Devents (default the sample file), the app starts
 * under Robolectric as Android would start it, and the screen is printed and drawn to
 * target/screen.png. -Dtap=NAME,... taps views in turn (an id name such as navigation_archive,
 * bt_about_licenses or the menu item action_settings, or rowN for row N of the list on screen);
 * -Doffline=true stops the stub before the taps; -Dwait=seconds.
 * Not part of the test command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        private lateinit var stub: ApiStub

        @BeforeClass
        @JvmStatic
        fun startStub() {
            val events = File(System.getProperty("events", "stubs/api/sample-events.json"))
            stub = ApiStub(events).start()
            System.setProperty("api.base.url", stub.baseUrl)
            println("stub: serving ${events.path} at ${stub.baseUrl}")
        }

        private val MAIN_VIEWS = listOf(
            R.id.toolbar, R.id.nav_view, R.id.player_view_main, R.id.player_view,
            R.id.count_down_next_stream, R.id.tv_stream_will_start_soon, R.id.rv_data,
            R.id.empty_container, R.id.loading_view
        )
    }

    @Test
    fun start() {
        val activity = startApp().get()
        val waitMs = System.getProperty("wait", "4").toLong() * 1000
        run(waitMs)
        if (System.getProperty("offline") == "true") {
            stub.stop()
            println("stub: stopped")
        }
        System.getProperty("tap")?.split(",")?.forEach { name ->
            tap(activity, name.trim())
            run(waitMs)
        }
        // Android would start the service that the app asked for: do that host's part here.
        shadowOf(activity.application).nextStartedService?.let { intent ->
            val service = Robolectric.buildService(AudioPlayerService::class.java, intent).create().startCommand(0, 1).get()
            run(2000)
            val foreground = shadowOf(service).lastForegroundNotification
            println("service: ${intent.component?.shortClassName} started; in foreground: ${foreground != null && !shadowOf(service).isForegroundStopped}")
        }
        val player = GlobalContext.get().get<PlayerController>().player
        println("player: state ${player?.playbackState}, playWhenReady ${player?.playWhenReady}")
        val root = activity.window.decorView
        println("---- screen ----")
        printTexts(root)
        println("---- main views ----")
        MAIN_VIEWS.forEach { id ->
            root.findViewById<View>(id)?.let {
                println("${activity.resources.getResourceEntryName(id)}: ${if (it.isShown) "visible" else "hidden"}")
            }
        }
        println("orientation requested: ${activity.requestedOrientation}")
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications
        notifications.forEach {
            println("notification: ${it.extras.getCharSequence("android.title")} / ${it.extras.getCharSequence("android.text")}")
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("---- dialog ----")
            printTexts(it.window!!.decorView)
            findShown(it.window!!.decorView, WebView::class.java)?.let { web -> println("page: ${shadowOf(web).lastLoadedUrl}") }
        }
        generateSequence { shadowOf(activity.application).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW }.forEach { println("opened outside the app: ${it.dataString}") }
        println("push topics subscribed: ${FirebaseMessaging.getInstance().subscribedTopics}")
        writePng(root, File("target/screen.png"))
    }

    /** A tap as a user would make it: "rowN" taps row N of the list on screen, else the view or menu item of that id. */
    private fun tap(activity: MainActivity, name: String) {
        println("tap: $name")
        val root = activity.window.decorView
        if (name.startsWith("row")) {
            findShown(root, RecyclerView::class.java)!!.getChildAt(name.removePrefix("row").toInt()).performClick()
            return
        }
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        root.findViewById<View>(id)?.takeIf { it.isShown }?.performClick() ?: shadowOf(activity).clickMenuItem(id)
    }

    /** Lets the app run for that long, its clock going with real time. */
    private fun run(ms: Long) {
        idleUntil(ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); false }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is CompoundButton) println("[${if (view.isChecked) "on" else "off"}]")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun writePng(root: View, file: File) {
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${file.path}")
        } catch (e: Throwable) {
            println("screen: not drawn (${e.message})")
        }
    }
}
