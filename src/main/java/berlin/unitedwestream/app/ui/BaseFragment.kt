/*
 * Base fragment that supplies injected player and error controllers and pauses playback on stop
 * unless the background-audio preference lets it continue.
 */
package berlin.unitedwestream.app.ui

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.util.ErrorController
import berlin.unitedwestream.app.util.PlayerController
import org.koin.android.ext.android.inject

open class BaseFragment : Fragment() {
    val playerController: PlayerController by inject()
    val errorController: ErrorController by inject()

    override fun onStop() {
        super.onStop()
        // Skipped when the fragment has no context, such as after detaching.
        context?.let {
            // Both the preference key and the fallback come from resources; the bool resource
            // applies until the user sets the option.
            val enableBackgroundAudio = PreferenceManager.getDefaultSharedPreferences(it)
                .getBoolean(
                    it.getString(R.string.pref_key_background_audio),
                    it.resources.getBoolean(R.bool.default_background_audio_value)
                )

            if (enableBackgroundAudio.not()) {
                // Pause playback when the fragment stops and background audio is disabled
                playerController.player?.playWhenReady = false
            }
        }
    }
}
