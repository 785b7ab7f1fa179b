/*
 * Shows a row with the paging load state. The view is inflated from network_state_item and its
 * child views are looked up once through the binding. bindTo then sets their visibility from the
 * given LoadState and passes retry taps to the callback.
 */
package berlin.unitedwestream.app.ui.archive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.databinding.NetworkStateItemBinding

class NetworkStateItemViewHolder(parent: ViewGroup,
    private val retryCallback: () -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
    .inflate(R.layout.network_state_item, parent, false)) {
    private val binding = NetworkStateItemBinding.bind(itemView)
    private val progressBar = binding.progressBar
    private val errorContainer = binding.errorContainer
    private val retryButton = binding.retryButton
    fun bindTo(loadState: LoadState) {
        // Loading shows only the progress bar, Error shows only the error container, and
        // NotLoading hides both, leaving the row empty.
        progressBar.visibility = if(loadState is LoadState.Loading) View.VISIBLE else View.GONE
        errorContainer.visibility = if(loadState !is LoadState.Error) View.GONE else View.VISIBLE
        // The listener is set again on every bind, and each tap calls retryCallback, which the
        // holder's creator supplies.
        retryButton.setOnClickListener {
            retryCallback()
        }
    }
}
