/*
 * Hosts the app's bottom navigation, a full-screen player view shared with the PlayerController,
 * and the push-topic subscription that follows the user's settings. onCreate wires up preferences,
 * navigation, the restored fullscreen flag, the topic subscription, the notification intent and
 * the fullscreen button. Between onStart and onStop the activity is registered with the
 * Koin-provided ErrorController and PlayerController, and initPlayerView picks landscape or
 * portrait from playerController.fullScreenMode. Player state callbacks control keep-screen-on and
 * start AudioPlayerService. Fullscreen changes move the player into binding.playerViewMain and
 * record it in playerController.currentPlayerView.
 */
package berlin.unitedwestream.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.preference.PreferenceManager
import berlin.unitedwestream.app.databinding.ActivityMainBinding
import berlin.unitedwestream.app.service.AudioPlayerService
import berlin.unitedwestream.app.util.ErrorController
import berlin.unitedwestream.app.util.PlayerController
import berlin.unitedwestream.app.util.gone
import berlin.unitedwestream.app.util.invisible
import berlin.unitedwestream.app.util.isServiceRunning
import berlin.unitedwestream.app.util.visible
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import org.koin.android.ext.android.getKoin
import timber.log.Timber

/**
 * Acts as listener for three sources: network errors from ErrorController, playback and fullscreen
 * events from PlayerController, and changes in the default SharedPreferences.
 */
class MainActivity : AppCompatActivity(), ErrorController.Listener, PlayerController.Listener, SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Both controllers are resolved from Koin only on first access, which happens in onCreate
     * (fullscreen restore and button) or onStart.
     */
    private val errorController: ErrorController by lazy { getKoin().get<ErrorController>() }
    private val playerController: PlayerController by lazy { getKoin().get<PlayerController>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first so changes to the push or background-audio keys reach
        // onSharedPreferenceChanged; the matching unregister is in onDestroy.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this).apply {
            registerOnSharedPreferenceChangeListener(this@MainActivity)
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_home,
                R.id.navigation_about,
                R.id.navigation_archive
            )
        )
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        // navController must be assigned before handleIntent runs below, because handleIntent
        // reads navController.currentDestination and a lateinit read would throw.
        navController = findNavController(R.id.nav_host_fragment)

        binding.navView.setupWithNavController(navController)

        binding.toolbar.setupWithNavController(navController, appBarConfiguration)

        if (savedInstanceState != null) {
            // Restores the flag before onStart, where initPlayerView uses it to decide between
            // handleLandscape and handlePortrait; a missing key means portrait.
            playerController.fullScreenMode = savedInstanceState.getBoolean("fullscreen", false)
        }

        // Add listener because navigation_bar must be hidden only on settings fragment
        findNavController(R.id.nav_host_fragment).addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.settingsFragment) {
                binding.navView.visible()
            } else {
                binding.navView.gone()
            }
        }

        // Firebase
        handleFirebaseTopicSubscription()

        // Handle Notification
        handleIntent(intent)

        // The safe call skips the setup when the player layout has no fullscreen button; a click
        // goes through the controller, which reports back via onFullScreenModeChanged.
        binding.playerViewMain
            .findViewById<ImageButton>(R.id.exo_fullscreen_button)
            ?.let {
                it.setOnClickListener {
                    playerController.toggleFullscreen()
                }

                // The exit icon is set once here; nothing in this class changes it afterwards.
                it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit))
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "fullscreen" key that onCreate reads back after recreation, for example
        // after a rotation.
        outState.putBoolean("fullscreen", playerController.fullScreenMode)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()

        // Callbacks are only registered while the activity is started, so error snackbars and
        // player events never touch a stopped activity's views.
        errorController.registerCallback(this)

        playerController.registerCallback(this)

        // Runs on every start, after registration, so a returning activity reapplies the
        // fullscreen or portrait layout.
        initPlayerView()
    }

    override fun onStop() {
        super.onStop()

        errorController.unregisterCallback(this)

        playerController.unregisterCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    // Region: PlayerController.Listener
    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
    }

    private fun initPlayerView() {
        playerController.initPlayerIfNecessary()

        // Retry playback when the player view asks for preparation
        binding.playerViewMain.setPlaybackPreparer {
           // With no current player the safe call does nothing, so the preparer cannot crash.
           playerController.player?.retry()
        }

        // When fullscreen mode survived recreation, handleLandscape moves the player from the
        // controller's current view into the main view.
        if (playerController.fullScreenMode) {
            handleLandscape(playerController.currentPlayerView)
        } else {
            handlePortrait()
        }
    }

    // Region: PlayerController.Listener
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)

        // ENDED, IDLE and any other state clear the keep-screen-on flag. READY keeps the screen on
        // only while playWhenReady is true. BUFFERING leaves the flag unchanged.
        when (playbackState) {

            Player.STATE_ENDED -> {
                keepScreenOn(false)
            }
            Player.STATE_READY -> {
                keepScreenOn(playWhenReady)

                if (playWhenReady) {
                    // Audio stream foreground service handling
                    if (!isServiceRunning(this, AudioPlayerService::class.java)) {
                        // Started only on READY with playWhenReady and only when not already
                        // running, so repeated READY events do not launch it again; ExoPlayer's
                        // Util uses startForegroundService on API 26+ and startService below.
                        val intent = Intent(this, AudioPlayerService::class.java)
                        Util.startForegroundService(this.applicationContext, intent)
                    }
                }
            }
            Player.STATE_BUFFERING -> {
            }
            Player.STATE_IDLE -> {
                keepScreenOn(false)
            }
            else -> {
                keepScreenOn(false)
            }
        }
    }

    private fun keepScreenOn(keep: Boolean) {
        if (keep) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    private fun handleIntent(intent: Intent?) {
        // get the notification intent extra and set the bottom navigation
        // bar to home, startDestinationFragment
        intent?.run {
            // Only intents carrying the notification extra set to true are handled; a missing
            // extra reads as false.
            if (this.getBooleanExtra(BUNDLE_KEY_NOTIFICATION, false)) {
                val currentDestination = navController.currentDestination
                // Skip when the user is already on the home destination
                if (currentDestination?.id != R.id.navigation_home && playerController.isLive) {
                    // Pops back to home without removing it, and only for a live stream; for
                    // example, a user on the archive tab who taps a notification while live lands
                    // on home.
                    navController.popBackStack(R.id.navigation_home, false)
                }
            }
        }
    }

    /**
     * Combines two stores: the default preferences hold the user's toggle, and a private
     * "settings" file records whether a subscribe or unsubscribe has succeeded. Called from
     * onCreate and whenever the push key changes.
     */
    private fun handleFirebaseTopicSubscription() {
        // 1. get the enabled setting from the app setting
        val isEnabled = sharedPreferences.getBoolean(
            getString(R.string.pref_key_push_notification),
            resources.getBoolean(R.bool.default_push_notification_value)
        )

        // 2. get subscription flag from application context
        val settings = getSharedPreferences(
            PREFERENCE_FILE_KEY,
            Context.MODE_PRIVATE
        )
        // The flag is written only in success listeners, so a failed subscribe leaves it false and
        // the next call tries again; enabled with the flag set, or disabled with it clear, does
        // nothing.
        val alreadySubscribed = settings.getBoolean(
            BUNDLE_ALREADY_SUBSCRIBED,
            false
        )

        // 3. subscribe if enabled and not subscribed already
        if (isEnabled && !alreadySubscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.notification_topic))
                .addOnSuccessListener {
                    Timber.i("subscribe to topic successful")
                    settings.edit().apply {
                        putBoolean(BUNDLE_ALREADY_SUBSCRIBED, true)
                        apply()
                    }
                }
        }

        // 4. unsubscribe if disabled and subscribed
        if (!isEnabled && alreadySubscribed) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.notification_topic))
                .addOnSuccessListener {
                    Timber.i("unsubscribe from topic successful")
                    settings.edit().apply {
                        putBoolean(BUNDLE_ALREADY_SUBSCRIBED, false)
                        apply()
                    }
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_settings -> {
                // The destination listener set up in onCreate hides the bottom navigation once
                // settings is reached.
                navController.navigate(R.id.action_global_settingsFragment)
                return true // Consume the touch event and do not forward further
            }
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    // Hide and show system UI with Android layout fullscreen
    private fun hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars, and the layout flags let
        // content draw behind them; a swipe shows the bars only temporarily.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun showSystemUi() {
        val isLightTheme =
            resources.getBoolean(R.bool.theme_is_light)
        // The light status bar flag needs API 23 (M). Otherwise, and on dark themes, 0 clears
        // every flag and restores the default bars.
        if (isLightTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = 0
        }
    }
    // END: Hide and show system UI

    override fun onBackPressed() {
        // Handle the fullscreen mode by hiding it before closing the activity
        if (playerController.toggleFullscreen(true)) {
            // A true result from toggleFullscreen(true) means the press was spent leaving
            // fullscreen, so the activity stays open.
            return
        }

        // on the home destination release the player unless it is playing
        if (navController.currentDestination?.id == R.id.navigation_home) {
            // A null player counts as not playing and is released too.
            val playing = playerController.player?.isPlaying ?: false
            if (!playing) {
                playerController.releasePlayer()
            }
        }

        super.onBackPressed()
    }

    override fun onError(error: Error, refresh: Boolean) {
        // The error's message is only logged; the user always sees the same fixed network error
        // text.
        Timber.w("onError: ${error.message} ")

        val message: String = getString(R.string.general_network_error_title) + ": " + getString(R.string.general_network_error_message)
        val targetView = binding.navView
        val snackbar = Snackbar.make(targetView, message, Snackbar.LENGTH_LONG)
        // Anchoring to the bottom navigation keeps the snackbar above it rather than covering it.
        snackbar.setAnchorView(targetView)
        snackbar.view.announceForAccessibility(message)
        snackbar.show()
    }

    /**
     * Called by the controller after a fullscreen toggle; playerView is the view that currently
     * holds the player.
     */
    override fun onFullScreenModeChanged(enable: Boolean, playerView: PlayerView?) {
        Timber.i("onFullScreenModeChanged to enable $enable")
        if (enable) {
            handleLandscape(playerView)
        } else {
            handlePortrait()
        }
    }

    private fun handleLandscape(playerView: PlayerView?) {
        // Show only player view
        val player = playerController.player ?: return
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        hideSystemUi()
        binding.navView.gone()
        // Moves the player's output from the previous view to the main view; recording it as
        // current lets the next switch start from here.
        PlayerView.switchTargetView(player, playerView, binding.playerViewMain)
        playerController.currentPlayerView = binding.playerViewMain
        binding.playerViewMain.visible()

        // Invisible rather than gone, so the timeline row keeps its space while live streams hide
        // the seek controls; VOD shows them again because the same view is reused.
        if (playerController.isLive) {
            // Hide only on live streams timeline indications because we can not move
            binding.playerViewMain.findViewById<View?>(R.id.exo_progress)?.invisible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_position)?.invisible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_duration)?.invisible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_progress_placeholder)?.invisible()
        } else {
            // Set normal configuration for timeline on vod
            binding.playerViewMain.findViewById<View?>(R.id.exo_progress)?.visible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_position)?.visible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_duration)?.visible()
            binding.playerViewMain.findViewById<View?>(R.id.exo_progress_placeholder)?.visible()
        }
    }

    private fun handlePortrait() {
        // Locks portrait and restores the system bars; the main player view is hidden and the
        // bottom navigation shown again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        showSystemUi()
        // Hide player
        binding.playerViewMain.gone()
        binding.navView.visible()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            // Rerunning the subscription logic applies the new toggle at once, subscribing or
            // unsubscribing as needed.
            getString(R.string.pref_key_push_notification) -> handleFirebaseTopicSubscription()
            getString(R.string.pref_key_background_audio) -> {
                // Turning the setting off pauses playback through playWhenReady; turning it back
                // on does not resume.
                val shouldEnableAudio = this.sharedPreferences.getBoolean(
                    getString(R.string.pref_key_background_audio),
                    resources.getBoolean(R.bool.default_background_audio_value)
                )
                if (!shouldEnableAudio) {
                    playerController.player?.playWhenReady = false
                }
            }
        }
    }

    companion object {
        /**
         * Extra key checked in notification intents.
         */
        private const val BUNDLE_KEY_NOTIFICATION = "notification"
        /**
         * Name of the private preferences file that holds the subscription flag.
         */
        private const val PREFERENCE_FILE_KEY = "settings"
        /**
         * Key of the flag recording a successful topic subscription.
         */
        private const val BUNDLE_ALREADY_SUBSCRIBED = "already_subscribed"
    }
}
