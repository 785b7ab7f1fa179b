/*
 * Payload-free singleton UIState, set by BaseViewModel as the initial state.
 */
package berlin.unitedwestream.app.ui.common

object Loading: UIState()
