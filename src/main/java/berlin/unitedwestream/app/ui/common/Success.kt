/*
 * UIState carrying a typed payload; as a data class it compares by that payload.
 */
package berlin.unitedwestream.app.ui.common

data class Success<T>(val data: T) : UIState()
