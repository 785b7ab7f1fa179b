/*
 * Declares a view model that holds no state or behavior.
 */
package berlin.unitedwestream.app.ui.about

import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {
}
