/*
 * Runs the home screen, which holds a refreshable list of upcoming data entries, a live-stream
 * player, a countdown to the next stream and an empty view. HomeViewModel drives it: uiState
 * switches the refresh spinner and the content or empty containers, and each data list goes to
 * DataAdapter, whose callback leads into updateData. updateData plays the entry whose stream is
 * live now through the shared playerController, or else starts the countdown, whose onFinish then
 * starts that stream. Listeners and periodic refreshing are set up in onStart and removed in
 * onStop, so polling and playback happen only while the fragment is started.
 */
package berlin.unitedwestream.app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.databinding.FragmentHomeBinding
import berlin.unitedwestream.app.ui.BaseFragment
import berlin.unitedwestream.app.ui.common.CountdownView
import berlin.unitedwestream.app.ui.common.Empty
import berlin.unitedwestream.app.ui.common.EventObserver
import berlin.unitedwestream.app.ui.common.HasData
import berlin.unitedwestream.app.ui.common.Loading
import berlin.unitedwestream.app.ui.common.Success
import berlin.unitedwestream.app.util.autoCleared
import berlin.unitedwestream.app.util.gone
import berlin.unitedwestream.app.util.invisible
import berlin.unitedwestream.app.util.visible
import berlin.unitedwestream.app.util.PlayerController
import com.google.android.exoplayer2.ui.PlayerView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber
import java.util.Calendar

class HomeFragment : BaseFragment(), CountdownView.CountDownListener, PlayerController.Listener {
    private val homeViewModel by lazy { getViewModel<HomeViewModel>() }
    private var binding: FragmentHomeBinding by autoCleared()
    private var dataAdapter by autoCleared<DataAdapter>()

    /**
     * Assigned in onViewCreated and read by handlePortrait, so handlePortrait must not run before
     * the view exists.
     */
    private lateinit var fullscreenButton: ImageButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.slHome.setOnRefreshListener { homeViewModel.load() }

        // The adapter's callback is the only caller of updateData, so playback decisions follow
        // the list the adapter reports.
        dataAdapter = DataAdapter(viewLifecycleOwner.lifecycleScope) { updateData(it) }
        binding.rvData.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = dataAdapter
        }

        // The fullscreen button is part of the player's control layout, so it is looked up through
        // playerView and not through the binding.
        fullscreenButton = binding.playerView.findViewById(R.id.exo_fullscreen_button)
        fullscreenButton.setOnClickListener { playerController.toggleFullscreen(playerView = binding.playerView) }

        binding.emptyContainer.btRefresh.setOnClickListener { homeViewModel.load() }
        binding.emptyContainer.tvEmptyView.text = getString(R.string.empty_no_upcoming_events)

        // hide progress-bar
        binding.playerView.apply {
            // invisible keeps the layout space, and the safe call skips any of these ids the
            // controller layout lacks.
            findViewById<View>(R.id.exo_progress)?.invisible()
            findViewById<View>(R.id.exo_position)?.invisible()
            findViewById<View>(R.id.exo_duration)?.invisible()
            findViewById<View>(R.id.exo_progress_placeholder)?.invisible()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        homeViewModel.errorEvent.observe(viewLifecycleOwner, EventObserver {
            errorController.notifyError(error = it)
        })

        // HasData and Success both show the content. Empty swaps the content for the empty view.
        // Loading shows the spinner and leaves the content as it was. Any other state only stops
        // the spinner.
        homeViewModel.uiState.observe(viewLifecycleOwner, Observer {
            when (it) {
                is HasData, is Success<*> -> {
                    binding.slHome.isRefreshing = false
                    binding.emptyContainer.root.gone()
                    binding.llHomeContent.visible()
                }
                is Empty -> {
                    binding.llHomeContent.gone()
                    binding.slHome.isRefreshing = false
                    binding.emptyContainer.root.visible()
                }
                is Loading -> {
                    binding.slHome.isRefreshing = true
                    binding.emptyContainer.root.gone()
                }
                else -> {
                    binding.slHome.isRefreshing = false
                }
            }
        })

        // This observer only feeds the adapter; the player and countdown change through
        // updateData.
        homeViewModel.data.observe(viewLifecycleOwner, Observer { dataAdapter.updateList(it) })
    }

    override fun onStart() {
        super.onStart()

        // The player is initialised before load() asks for data.
        initPlayerView()
        homeViewModel.load()
        binding.countDownNextStream.setCountDownListener(this)
        playerController.registerCallback(this)
    }

    override fun onStop() {
        // Reverses each onStart registration and stops periodic refreshing, so nothing reloads or
        // starts a stream while the fragment is stopped.
        super.onStop()
        binding.countDownNextStream.setCountDownListener(null)
        binding.countDownNextStream.stopTimer()
        playerController.unregisterCallback(this)
        homeViewModel.stopRefreshing()
    }

    override fun onFinish(data: Data?) {
        Timber.i("Countdown finished")
        startStream(data)
    }

    /**
     * Only completion matters here, so ticks are ignored.
     */
    override fun onTick(remaining: Long) {

    }

    /**
     * Locks on the fragment, the same lock as startStream; the call into startStream below
     * re-enters it on the same thread.
     */
    @Synchronized
    private fun updateData(list: List<Data>) {
        Timber.i("updateData")
        // An empty list leaves nothing to play or count down to, so playback, polling and the
        // timer all stop.
        if (list.isEmpty()) {
            playerController.stopPlayer(true)
            homeViewModel.stopRefreshing()
            binding.countDownNextStream.stopTimer()
            with(playerController) {
                toggleFullscreen(true)
            }
            return
        }

        val now = Calendar.getInstance().time
        // The first entry in list order whose stream is playing at now wins. For example, with [A,
        // B] where only B is live, B is streamed; if neither is live, the countdown starts.
        val currentData = list.find { it.stream.isPlaying(now) }

        if (currentData != null) {
            startStream(currentData)
        } else {
            playerController.stopPlayer(true)
            homeViewModel.stopRefreshing()

            binding.countDownNextStream.apply {
                playerController.toggleFullscreen(true)
                // The countdown gets the whole list and hands the chosen Data back through
                // onFinish.
                startTimer(list)
                visible()
            }
            binding.playerView.gone()
            binding.tvStreamWillStartSoon.gone()
        }
    }

    private fun initPlayerView() {
        if (context != null) {
            with(playerController) {
                initPlayerIfNecessary()
            }

            // When the player is idle and play is pressed, the controls call this preparer, which
            // retries the current player.
            binding.playerView.setPlaybackPreparer {
                playerController.player?.retry()
            }
        }

        // Outside fullscreen, the player's output is moved back to this fragment's view.
        if (!playerController.fullScreenMode) {
            handlePortrait(playerController.currentPlayerView)
        }
    }

    @Synchronized
    private fun startStream(data: Data?) {
        Timber.i("startStream ")
        val url = data?.stream?.url
        // Without a usable url the screen polls every 10 s for one to appear; with a url the
        // polling interval is 30 s.
        if (data == null || url == null || url.isBlank()) {
            // no stream url: stop playback and show the "stream will start soon" hint
            playerController.stopPlayer(true)
            playerController.toggleFullscreen(true)
            homeViewModel.refreshPeriodically(refreshInterval = 10_000L)
            binding.tvStreamWillStartSoon.visible()
            binding.countDownNextStream.invisible()
            binding.playerView.gone()

            return
        }

        context?.run {
            try {
                playerController.initPlayerIfNecessary()
                with(homeViewModel) {
                    refreshPeriodically(refreshInterval = 30_000L)
                }
                binding.countDownNextStream.invisible()
                binding.tvStreamWillStartSoon.gone()
                binding.playerView.visible()

                // The check runs after the views are updated, so the player is shown even when the
                // same stream is kept, and refreshes do not restart a stream that is already
                // playing.
                if (playerController.isStreamAlreadySet(data)) {
                    Timber.i("stream is already set -> return")
                    return
                }

                with(playerController) {
                    stopPlayer(true)
                    prepare(data, playWhenReady = true, liveStream = true)
                }
            } catch (ex: Exception) {
                errorController.notifyError(Error(ex))
            }
        }
    }

    override fun onFullScreenModeChanged(enable: Boolean, playerView: PlayerView?) {
        super.onFullScreenModeChanged(enable, playerView)
        // Only leaving fullscreen needs handling, to take the player back from the fullscreen
        // view.
        if (!enable) {
            handlePortrait(playerView)
        }
    }

    private fun handlePortrait(playerView: PlayerView?) {
        // switchTargetView moves the player's output from the given view to this layout's player,
        // and currentPlayerView records where it now lives for later calls.
        playerController.player?.let {
            PlayerView.switchTargetView(
                it, playerView, binding.playerView
            )
            playerController.currentPlayerView = binding.playerView
        }

        // The button icon is reset to its enter-fullscreen form.
        context?.let {
            fullscreenButton.setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.ic_fullscreen
                )
            )
        }

    }
}
