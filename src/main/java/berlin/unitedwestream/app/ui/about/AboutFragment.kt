/*
 * Shows the about screen, whose buttons open external pages through LinkOpenHelper or open the
 * licenses dialog. Each page's URL comes from a string resource. The binding is created in
 * onCreateView, and the click listeners are wired in onViewCreated, once the views exist. The
 * fragment opts into the options menu in onCreate so that onPrepareOptionsMenu runs and can hide
 * the settings item on this screen.
 */
package berlin.unitedwestream.app.ui.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.databinding.FragmentAboutBinding
import berlin.unitedwestream.app.util.LinkOpenHelper
import berlin.unitedwestream.app.util.autoCleared

class AboutFragment : Fragment() {

    /**
     * Assigned in onCreateView; autoCleared controls its release, so use it only while the
     * fragment's view exists.
     */
    private var binding: FragmentAboutBinding by autoCleared()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment, and the
        // settings item would stay visible.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btAboutContact.setOnClickListener {
            LinkOpenHelper.openExternalLink(context, getString(R.string.url_about_contact))
        }
        binding.btAboutImpressum.setOnClickListener {
            LinkOpenHelper.openExternalLink(context, getString(R.string.url_about_imprint))
        }
        binding.btAboutPrivacy.setOnClickListener {
            LinkOpenHelper.openExternalLink(context, getString(R.string.url_about_privacy))
        }
        binding.containerAppBy.setOnClickListener {
            LinkOpenHelper.openExternalLink(context, getString(R.string.url_about_app_by))
        }
        binding.btAboutLicenses.setOnClickListener {
            // The licenses screen is reached through a navigation-graph action rather than an
            // external link.
            findNavController().navigate(R.id.action_navigation_about_to_openSourceLicensesDialog)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The safe call tolerates a menu that has no settings item.
        menu.findItem(R.id.action_settings)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

}
