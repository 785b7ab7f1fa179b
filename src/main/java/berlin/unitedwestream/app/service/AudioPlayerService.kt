/*
 * Android service that keeps audio playback alive by following the player notification. When
 * PlayerController posts the notification, the service enters the foreground. It leaves the
 * foreground when the notification is no longer ongoing, and it stops when the notification is
 * cancelled. onCreate builds the listener before onStartCommand hands it to PlayerController, so
 * that order is required. The forceForegroundStart flag is shared by these callbacks and makes the
 * first notification after each start call startForeground unconditionally.
 */
package berlin.unitedwestream.app.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import berlin.unitedwestream.app.util.PlayerController
import berlin.unitedwestream.app.util.isServiceRunningInForeground
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import timber.log.Timber

class AudioPlayerService : Service(), KoinComponent {
    private val playerController: PlayerController by inject()

    /**
     * Stays true until isServiceRunningInForeground confirms a startForeground call; it is reset
     * on every start command.
     */
    private var forceForegroundStart: Boolean = true

    private lateinit var listener: PlayerNotificationManager.NotificationListener

    override fun onCreate() {
        super.onCreate()
        listener = object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                ongoing: Boolean
            ) {
                handleNotification(notificationId, notification, ongoing)
            }

            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                // Cancellation stops the service but keeps the player; only task removal releases
                // it.
                stopService(false)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        forceForegroundStart = true
        playerController.initNotification(listener)
        // Not sticky: the system will not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        stopService(true)
        super.onDestroy()
    }

    override fun onDestroy() {
        playerController.releaseNotification()
        super.onDestroy()
    }

    @Synchronized
    private fun stopService(releasePlayer: Boolean) {
        stopForeground(true)
        if (releasePlayer) {
            playerController.releasePlayer()
        }
        stopSelf()
    }

    private fun handleNotification(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean
    ) {
        synchronized(this) {
            if (forceForegroundStart) {
                startForeground(notificationId, notification)
                // Stays true if the check reports the service is not in the foreground, so the
                // next notification retries. A null result becomes false and is treated as
                // success.
                forceForegroundStart = applicationContext
                    .isServiceRunningInForeground(AudioPlayerService::class.java)
                    ?.not() ?: false
                Timber.i("force startForeground successfull ${forceForegroundStart.not()}")
            } else {
                val isForegroundService = applicationContext
                    .isServiceRunningInForeground(AudioPlayerService::class.java) ?: false
                // An ongoing notification pins the service in the foreground. A non-ongoing one
                // drops foreground state, and stopForeground(false) leaves the notification shown.
                if (ongoing) {
                    if (isForegroundService.not()) {
                        Timber.i("start foreground service")
                        startForeground(notificationId, notification)
                    }
                } else {
                    if (isForegroundService) {
                        Timber.i("stop foreground service")
                        stopForeground(false)
                    }
                }
            }
        }
    }
}
