/*
 * Payload-free singleton UIState, unlike Success, which carries data.
 */
package berlin.unitedwestream.app.ui.common

object HasData : UIState()
