/*
 * Holds a screen's UI state as LiveData that starts at Loading. Each UIStateError passed to
 * setUIState is also published on errorEvent, wrapped in a one-shot Event. Subclasses override
 * load to fetch their data.
 */
package berlin.unitedwestream.app.ui.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {

    private val _uiState = MutableLiveData<UIState>()
    val uiState: LiveData<UIState>
        get() {
            return _uiState
        }

    val errorEvent: MediatorLiveData<Event<Error>> = MediatorLiveData()

    init {
        _uiState.value = Loading
        // The mediator forwards values only while errorEvent has an active observer.
        errorEvent.addSource(_uiState) { state ->
            if (state is UIStateError) {
                errorEvent.value = Event(state.error)
            }
        }
    }

    fun setUIState(newUIState: UIState) {
        // Uses setValue, so callers must be on the main thread.
        _uiState.value = newUIState
    }

    open fun load() {}
}
