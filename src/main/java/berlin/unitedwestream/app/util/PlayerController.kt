/*
 * Wraps one lazily built ExoPlayer for HLS streams and passes its events on to registered
 * listeners. Callers create the player with initPlayerIfNecessary, may bind a media notification
 * with initNotification, and then load a stream with prepare. stopPlayer and releasePlayer clear
 * the stream state that prepare set. The controller also listens to the player itself: a live
 * stream that is resumed, or that has fallen behind its window, is prepared again from its start
 * position. Fullscreen state is kept here too, and leaving fullscreen stops non-live playback
 * before listeners hear of the change.
 */
package berlin.unitedwestream.app.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.preference.PreferenceManager

import berlin.unitedwestream.app.MainActivity
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.data.Data

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import timber.log.Timber

class PlayerController(private val context: Context, private val dataSourceFactory: DefaultHttpDataSourceFactory) :
        Player.EventListener {

    private val listeners = mutableListOf<Listener>()

    /**
     * Read from the shared preferences on every access, so a changed setting applies to the next
     * prepare call that relies on the default. The resource default is used when the key was never
     * stored.
     */
    private val autoPlayEnable: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.pref_key_autoplay),
                context.resources.getBoolean(R.bool.default_autoplay_value)
        )

    var player: SimpleExoPlayer? = null
        private set

    var fullScreenMode = false

    var currentPlayerView: PlayerView? = null

    var currentStream: Data? = null

    /**
     * Last playWhenReady seen in onPlayerStateChanged. It starts as true so that the first ready
     * event is not mistaken for a resume from pause.
     */
    private var currentPlayWhenReady: Boolean = true

    /**
     * Set only by prepare and cleared by stopPlayer and releasePlayer. It decides live-edge
     * recovery, whether leaving fullscreen stops playback, and the notification text.
     */
    var isLive: Boolean = false
    /**
     * Kept so that resumeLiveEdge can prepare the same source again without building a new one.
     */
    var currentMediaSource: HlsMediaSource? = null

    private var playerNotificationManager: PlayerNotificationManager? = null

    fun registerCallback(listener: Listener) {
        // A listener that is already registered is ignored, so each listener gets every event only
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterCallback(listener: Listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Synchronized, so two threads cannot both see a null player and each build one.
     */
    @Synchronized
    fun initPlayerIfNecessary() {
        if (player == null) {
            val mAudioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MOVIE)
                    .build()

            player = SimpleExoPlayer.Builder(context).build()
            player?.addListener(this)
            // Holds wake and Wi-Fi locks during playback, because the streams come over the
            // network.
            player?.setWakeMode(C.WAKE_MODE_NETWORK)
            player?.setHandleAudioBecomingNoisy(true)
            // The second argument lets the player handle audio focus itself.
            player?.setAudioAttributes(mAudioAttributes, true)
        }
    }

    @Synchronized
    fun initNotification(listener: PlayerNotificationManager.NotificationListener) {
        // The manager is built only once. Later calls only reapply the settings below and bind the
        // current player, which may be a new one after releasePlayer.
        if (playerNotificationManager == null) {
            val id = "playback_channel"
            playerNotificationManager =
                if (Build.VERSION.SDK_INT >= 26) {
                PlayerNotificationManager.createWithNotificationChannel(
                        context,
                        id,
                        R.string.channel_name, 0, 1000,
                        DescriptionAdapter(this, context), listener)
            } else { PlayerNotificationManager(context, id, 1000,
                        DescriptionAdapter(this, context), listener)}
        }

        playerNotificationManager?.let {
            // A player is created first if needed, so the manager is always bound to a real
            // player.
            initPlayerIfNecessary()
            it.setPlayer(player)
            it.setUseNavigationActions(false)
            // Increments of zero, together with the settings around them, leave only the play and
            // pause controls in the notification.
            it.setFastForwardIncrementMs(0)
            it.setRewindIncrementMs(0)
            it.setUseStopAction(false)
            it.setSmallIcon(R.drawable.ic_notification_icon)
            it.setUseChronometer(false)
        }
    }

    fun releaseNotification() {
        playerNotificationManager?.setPlayer(null)
        // Dropping the reference makes the next initNotification build a fresh manager.
        playerNotificationManager = null
    }

    /**
     * Does nothing when no player exists, so initPlayerIfNecessary must run first. The stream
     * fields are set only after the player has taken the source.
     */
    fun prepare(data: Data, playWhenReady: Boolean = autoPlayEnable, liveStream: Boolean) {
        val factory = HlsMediaSource.Factory(dataSourceFactory)

        val mediaSource =
                factory.createMediaSource(Uri.parse(data.stream.url ?: ""))

        player?.let {
            it.prepare(mediaSource)
            it.playWhenReady = playWhenReady

            currentStream = data
            currentMediaSource = mediaSource
            isLive = liveStream
        }
    }

    /**
     * With reset set to true, the player also drops its media and position. The stream fields are
     * cleared so that isStreamAlreadySet no longer matches the stopped stream.
     */
    fun stopPlayer(reset: Boolean = true) {
        player?.stop(reset)
        currentStream = null
        currentMediaSource = null
        isLive = false
    }

    fun releasePlayer() {
        Timber.i("releasePlayer")
        player?.let {
            // The listener is removed first so that releasing the player sends no callbacks back
            // here. The notification is unbound before the player it shows is released.
            it.removeListener(this)
            releaseNotification()
            it.release()
            player = null
            currentStream = null
            currentMediaSource = null
            isLive = false
        }
    }

    /**
     * Both the id and the URL must match, so the same id with a new URL counts as a new stream.
     * When both sides are null, the result is true.
     */
    fun isStreamAlreadySet(data: Data?): Boolean =
            data?.id == currentStream?.id && data?.stream?.url == currentStream?.stream?.url


    fun toggleFullscreen(
        ifLandscape: Boolean = false, playerView: PlayerView? = currentPlayerView
    ): Boolean {
        // With ifLandscape set, the call can only leave fullscreen. If fullScreenMode is false, it
        // returns false and changes nothing. If fullScreenMode is true, it becomes false, non-live
        // playback stops, listeners are told, and the call returns true.
        if (ifLandscape && !fullScreenMode) {
            return false
        }
        fullScreenMode = !fullScreenMode

        if (!fullScreenMode && !isLive) {
            stopPlayer(true)
        }

        listeners.forEach {
            it.onFullScreenModeChanged(fullScreenMode, playerView)
        }
        return true
    }

    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }

        // Walks the whole cause chain, because the BehindLiveWindowException can be wrapped inside
        // other exceptions.
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    private fun resumeLiveEdge() {
        initPlayerIfNecessary()
        currentMediaSource?.let {
            player?.let { p ->
                p.prepare(it, true, false)
                Timber.i("resumeLiveEdge")
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)

        // A paused live stream that resumes jumps back to the live edge
        if (playbackState == Player.STATE_READY && playWhenReady && !currentPlayWhenReady && isLive) {
            resumeLiveEdge()
        } else {
            listeners.forEach {
                it.onPlayerStateChanged(playWhenReady, playbackState)
            }
        }
        // Updated after the event is handled, so the next event is compared with this one.
        currentPlayWhenReady = playWhenReady
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        if (isBehindLiveWindow(error) && isLive) {
            resumeLiveEdge()
        }
        // Listeners get the error even when recovery has already started.
        listeners.forEach {
            it.onPlayerError(error)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        listeners.forEach {
            it.onIsPlayingChanged(isPlaying)
        }
    }

    /**
     * Builds the notification content from the controller's current stream each time the
     * notification asks for it.
     */
    private class DescriptionAdapter(private val playerController: PlayerController, val context: Context)
        : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): String {
            return playerController.currentStream?.venue ?: ""
        }

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("notification", true)
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
            // extras. The extra marks the launch as coming from the notification.
            return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        override fun getCurrentContentText(player: Player): String? {
            // The start-to-end time is shown only for live streams.
            return if (playerController.isLive) {
                playerController.currentStream?.stream?.getStartToEndTime(context)
            } else {
                null
            }
        }

        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
            return null
        }
    }

    interface Listener {
        /**
         * Every method has an empty default, so an implementer overrides only the events it needs.
         */
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlayerError(error: ExoPlaybackException) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onFullScreenModeChanged(enable: Boolean, playerView: PlayerView?) {}
    }
}
