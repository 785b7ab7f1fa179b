package berlin.unitedwestream.app.ui.common

/**
 * Wraps a value that is to be handled once, such as an error or a navigation request sent through
 * LiveData.
 */
open class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content on the first call and null on every later one.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
