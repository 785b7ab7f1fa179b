/*
 * Exposes archive events as paged data and opens the player for a chosen item. The archiveEvents
 * flow combines two sources with flattenMerge(2), so the clear signals and the repository's pages
 * are collected at the same time and either can emit at any moment. getStreamData loads stream
 * details on the injected dispatcher, then posts the outcome to openPlayer wrapped in an Event.
 */
package berlin.unitedwestream.app.ui.archive

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import berlin.unitedwestream.app.data.ArchiveEventsRepo
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.ui.common.BaseViewModel
import berlin.unitedwestream.app.ui.common.Event
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveViewModel(
    private val repo: ArchiveEventsRepo,
    private val dispatcher: CoroutineDispatcher
) : BaseViewModel() {

    val openPlayer = MutableLiveData<Event<Data?>>()

    /**
     * CONFLATED keeps only the newest unread signal, so sending never suspends and several clears
     * sent before collection collapse into one empty page.
     */
    private val clearListCh = Channel<Unit>(Channel.CONFLATED)

    // Every clear signal emits an empty page ahead of the repository's paging data
    @FlowPreview
    val archiveEvents: Flow<PagingData<Data>> = flowOf(
        clearListCh.receiveAsFlow().map { PagingData.empty<Data>() },
        repo.archiveEvents()
    ).flattenMerge(2)

    fun getStreamData(data: Data) {
        viewModelScope.launch {
            // Only the repository call runs on the dispatcher; the result comes back to
            // viewModelScope's main-thread context, where openPlayer.value may be set.
            val result = withContext(dispatcher) { repo.fetchStreamDataById(data.id) }
            // One branch posts the original item, and the other posts the first returned element,
            // or null when that list is empty.
            result.eitherUnit({ openPlayer.value = Event(data) },
                    { openPlayer.value = Event(it.firstOrNull()) })

        }
    }
}
