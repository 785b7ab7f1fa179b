/*
 * Shows load-state rows for the archive list by binding each LoadState to a
 * NetworkStateItemViewHolder. The holder's retry action calls retry on the wrapped ArchiveAdapter,
 * which repeats the failed page load.
 */
package berlin.unitedwestream.app.ui.archive

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

class ArchiveLoadAdapter(private val adapter: ArchiveAdapter) :
    LoadStateAdapter<NetworkStateItemViewHolder>() {
    override fun onBindViewHolder(holder: NetworkStateItemViewHolder, loadState: LoadState) {
        holder.bindTo(loadState)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): NetworkStateItemViewHolder {
        return NetworkStateItemViewHolder(parent) { adapter.retry() }
    }
}
