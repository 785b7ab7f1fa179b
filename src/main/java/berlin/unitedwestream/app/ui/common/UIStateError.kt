/*
 * UIState holding an Error; BaseViewModel republishes it through errorEvent.
 */
package berlin.unitedwestream.app.ui.common

class UIStateError(val error: Error) : UIState()
