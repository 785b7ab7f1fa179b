package berlin.unitedwestream.app.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import berlin.unitedwestream.app.R

/**
 * The switches write to the default shared preferences under the keys that MainActivity,
 * BaseFragment and PlayerController read.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
