/*
 * Sealed base class for view-model UI states such as Loading, Success and UIStateError, so its
 * subtypes form a closed set.
 */
package berlin.unitedwestream.app.ui.common

sealed class UIState
