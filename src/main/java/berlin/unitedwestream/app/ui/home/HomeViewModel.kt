/*
 * Drives the home screen's UI state from the events repository. load fetches remote data once and
 * falls back to the local cache on failure, while refreshPeriodically runs a delay-then-fetch loop
 * until stopRefreshing. Both refresh methods are synchronized and share the flag and job fields.
 */
package berlin.unitedwestream.app.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.data.UpcomingEventsRepo
import berlin.unitedwestream.app.data.common.map
import berlin.unitedwestream.app.ui.common.BaseViewModel
import berlin.unitedwestream.app.ui.common.Empty
import berlin.unitedwestream.app.ui.common.HasData
import berlin.unitedwestream.app.ui.common.Loading
import berlin.unitedwestream.app.ui.common.UIStateError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val repo: UpcomingEventsRepo,
    private val dispatcher: CoroutineDispatcher
) : BaseViewModel() {
    val data: LiveData<List<Data>> = repo.getAllData()
    private var refreshPeriodically: Boolean = false
    private var refreshJob: Job? = null
    /**
     * Milliseconds for delay; default calls reuse the last value, so after
     * refreshPeriodically(5_000) later default calls also wait 5 seconds.
     */
    private var currentRefreshInterval: Long = 10_000

    override fun load() {
        viewModelScope.launch {
            setUIState(Loading)
            withContext(dispatcher) {
                repo.fetchDataFromRemote()
            }.either({
                setUIState(UIStateError(it))
                // The error state is soon replaced, because the cache check then sets Empty or
                // HasData.
                useLocalCache()
            }) {
                if (it) setUIState(HasData) else setUIState(Empty)
            }
        }
    }

    private fun useLocalCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repo.getLocalData().isEmpty()
            }.let {
                if (it) setUIState(Empty) else setUIState(HasData)
            }
        }
    }

    @Synchronized
    fun refreshPeriodically(refreshInterval: Long = currentRefreshInterval) {
        currentRefreshInterval = refreshInterval
        // An already running loop picks up the new interval on its next delay
        if (refreshPeriodically) return
        // Reached only while the flag is false, for example after stopRefreshing, so a
        // still-active old job is cancelled before being replaced.
        if (refreshJob?.isActive == true) {
            refreshJob?.cancel()
        }
        refreshJob = viewModelScope.launch {
            refreshPeriodically = true
            while (refreshPeriodically) {
                delay(currentRefreshInterval)
                // The flag is checked again because stopRefreshing may have run during the delay.
                if (uiState.value !is Loading && refreshPeriodically) {
                    withContext(Dispatchers.IO) {
                        repo.fetchDataFromRemote()
                    }.map {
                        if (it) setUIState(HasData) else setUIState(Empty)
                    }
                }
            }
        };
    }

    @Synchronized
    fun stopRefreshing() {
        refreshPeriodically = false
        // Clearing the flag lets a later refreshPeriodically call start a new loop instead of
        // returning early.
        refreshJob?.cancel()
    }
}
