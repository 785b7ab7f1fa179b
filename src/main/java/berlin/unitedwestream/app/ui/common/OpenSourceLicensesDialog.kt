/*
 * Shows a Material alert dialog whose content is a WebView loading the licenses page named by a
 * string resource, with a single close button that dismisses it.
 */
package berlin.unitedwestream.app.ui.common

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import berlin.unitedwestream.app.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog to display licenses.
 */
class OpenSourceLicensesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A new WebView is built each time the dialog is created, so the page loads again whenever
        // the dialog is recreated.
        val webView = WebView(requireContext())
        webView.loadUrl(getString(R.string.url_about_licenses_local))

        return MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.about_legal_licenses)
            .setView(webView)
            .setPositiveButton(R.string.about_legal_close_button) { dialog, which ->
                dialog.dismiss()
            }
            .create()
    }
}
