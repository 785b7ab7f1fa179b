/*
 * Unwraps Event values and runs the callback only for content not yet handled; null events are
 * ignored.
 */
package berlin.unitedwestream.app.ui.common

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
