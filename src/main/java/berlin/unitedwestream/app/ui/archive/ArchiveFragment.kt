/*
 * Shows a paged list of archived events and plays a chosen one. The view model's archiveEvents
 * stream feeds PagingData into the adapter, whose load states drive the swipe-refresh spinner and
 * report refresh errors back to the view model. The view model's uiState then switches between the
 * list and the empty container. A tapped item asks the view model for stream data, and the
 * openPlayer event hands that data to playerController. onActivityCreated reads binding and
 * dataAdapter, so it depends on onCreateView and onViewCreated having run first.
 */
package berlin.unitedwestream.app.ui.archive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.databinding.FragmentArchiveBinding
import berlin.unitedwestream.app.ui.BaseFragment
import berlin.unitedwestream.app.ui.common.Empty
import berlin.unitedwestream.app.ui.common.EventObserver
import berlin.unitedwestream.app.ui.common.HasData
import berlin.unitedwestream.app.ui.common.UIStateError
import berlin.unitedwestream.app.util.autoCleared
import berlin.unitedwestream.app.util.gone
import berlin.unitedwestream.app.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArchiveFragment : BaseFragment() {

    private val archiveViewModel: ArchiveViewModel by viewModel()

    private var binding: FragmentArchiveBinding by autoCleared()
    private var dataAdapter: ArchiveAdapter by autoCleared()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentArchiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAdapter()

        // Pull-to-refresh and the empty view's button both call the same adapter refresh. Its
        // outcome arrives through the load-state listeners below, not here.
        binding.slArchive.setOnRefreshListener { dataAdapter.refresh() }

        binding.emptyContainer.btRefresh.setOnClickListener { dataAdapter.refresh() }
        binding.emptyContainer.tvEmptyView.text = getString(R.string.empty_no_archived_events)
    }

    private fun initAdapter() {
        // The loading view shown on a click stays up until the openPlayer observer hides it.
        dataAdapter = ArchiveAdapter(onClickListener = {
            archiveViewModel.getStreamData(it)
            binding.loadingView.visible()
        })

        binding.rvData.run {
            layoutManager = LinearLayoutManager(context)
            adapter = dataAdapter.withLoadStateFooter(ArchiveLoadAdapter(dataAdapter))
        }

        // Only refresh errors are mapped to UIStateError here. Append and prepend errors are not
        // handled in this listener.
        dataAdapter.addLoadStateListener { combinedLoadStates ->
            when (combinedLoadStates.refresh) {
                is LoadState.Error -> {
                    val errorState = combinedLoadStates.refresh as LoadState.Error
                    // The throwable is reduced to its message, which can be null.
                    archiveViewModel.setUIState(UIStateError(Error(errorState.error.message)))
                }
                else -> {}
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to the fragment calls load again.
        archiveViewModel.load()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // setup loading indicator
        viewLifecycleOwner.lifecycleScope.launch {
            dataAdapter.loadStateFlow
                .collectLatest {
                    // Only refresh loading is checked, so loading the next page does not show the
                    // spinner.
                    binding.slArchive.isRefreshing = it.refresh is LoadState.Loading
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            dataAdapter.onPagesUpdatedFlow.collectLatest {
                // Runs after each page update, refreshes included, so an archive with zero items switches to
                // Empty and shows the refresh button.
                archiveViewModel.setUIState(if (dataAdapter.itemCount > 0) HasData else Empty)
            }
        }

        // setup data source
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels submitting the previous PagingData when a new one is emitted.
            archiveViewModel.archiveEvents.collectLatest { dataAdapter.submitData(it) }
        }

        archiveViewModel.errorEvent.observe(viewLifecycleOwner, EventObserver {
            errorController.notifyError(it)
        })

        archiveViewModel.uiState.observe(viewLifecycleOwner, {
            when (it) {
                HasData -> {
                    binding.rvData.visible()
                    binding.emptyContainer.root.gone()
                }
                // An error shows the same empty container as an empty result, so its refresh
                // button doubles as retry.
                Empty, is UIStateError -> {
                    binding.rvData.gone()
                    binding.emptyContainer.root.visible()
                }
                else -> {}
            }
        })

        archiveViewModel.openPlayer.observe(viewLifecycleOwner, EventObserver { data ->
            binding.loadingView.gone()
            // A null data, stream or url goes to the else branch and is reported as an error.
            if (data?.stream?.url != null) {
                try {
                    playerController.initPlayerIfNecessary()
                    // Any running playback is stopped before the new stream is prepared.
                    playerController.stopPlayer(true)
                    // second argument keeps its default, only the third is set
                    playerController.prepare(data, liveStream = false)
                    playerController.toggleFullscreen()
                } catch (e: Exception) {
                    // Exceptions from any of the player calls are reported instead of escaping the
                    // observer.
                    errorController.notifyError(Error(e))
                }
            } else {
                errorController.notifyError(Error("no stream url"))
            }
        })
    }
}
