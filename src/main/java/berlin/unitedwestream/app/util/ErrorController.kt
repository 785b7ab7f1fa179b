package berlin.unitedwestream.app.util

import timber.log.Timber

/**
 * This class keeps track of the last error & helps to notify listeners about new ones
 */
class ErrorController {
    private var lastError: Error? = null

    val listeners: MutableList<Listener> = ArrayList()

    /**
     * Notifies all listeners about the new error that occurred
     */
    fun notifyError(error: Error) {
        Timber.e(error)
        this.lastError = error

        // Listeners are called synchronously, in registration order.
        this.listeners.forEach {
            it.onError(error, refresh = false)
        }
    }

    /**
     * Notifies all listeners about the new error that occurred and asks them to refresh
     */
    fun notifyErrorAndRefresh(error: Error) {
        Timber.e(error)
        this.lastError = error

        this.listeners.forEach {
            it.onError(error, refresh = true)
        }
    }

    /**
     * Registering the same listener twice is ignored, so each listener is notified once per error.
     */
    fun registerCallback(listener: Listener) {
        if (!listeners.contains(listener)) {
            this.listeners.add(listener)
        }
    }

    fun unregisterCallback(listener: Listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    interface Listener {
        /**
         * Empty by default, so implementers need not override it.
         */
        fun onError(error: Error, refresh: Boolean) {}
    }
}
