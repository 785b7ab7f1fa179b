/*
 * Payload-free singleton UIState; every reference shares one instance.
 */
package berlin.unitedwestream.app.ui.common

object Empty : UIState()
