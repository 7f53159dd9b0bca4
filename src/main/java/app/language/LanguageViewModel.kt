/*
 * Holds the language screen's state: the ordered language list and LiveData for the load and save
 * states. Construction fetches the stored preference at once. On success it applies that locale,
 * keeps the record and reorders the list so the selected or device language comes first. Selecting
 * a language sets the locale immediately, then creates a preference record if none was fetched or
 * updates the fetched one, reporting progress through updateState.
 */
package app.language

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.s9object.LanguageCode
import com.dalnotix.s9object.LanguagePreferenceData
import java.util.Locale

class LanguageViewModel(
    private val repository: LanguageRepositoryImpl,
    private val userId: String,
    private val languages: List<String>,
) : ViewModel() {

    /**
     * Assigned only by a successful fetch. While it is null, selectLanguage creates a new record
     * instead of updating one.
     */
    private var currentPreference: LanguagePreferenceData? = null

    private val _languages: MutableLiveData<List<String>> = MutableLiveData(languages)

    val languagesLiveData: LiveData<List<String>> = _languages

    private val _fetchState: MutableLiveData<NetworkState?> = MutableLiveData(null)
    val fetchState: LiveData<NetworkState?> = _fetchState

    private val _updateState = MutableLiveData<NetworkState?>(null)
    val updateState: LiveData<NetworkState?> = _updateState


    fun fetchPreference() {
        // LOADING is set before the call, and the callback later replaces it with LOADED or an
        // error state.
        _fetchState.value = NetworkState.LOADING

        repository.fetchLanguagePreference(userId, object : ResultCallback<LanguagePreferenceData?> {
            override fun onSuccess(result: LanguagePreferenceData?) {
                currentPreference = result
                val systemLanguage = Locale.getDefault().toLanguageTag()
                LanguageUtils.applyPreferredLanguage(result)
                val selectedLanguage = result?.value
                // Each fetch orders a fresh copy of the constructor list, so repeated fetches
                // don't build on an earlier reordering.
                val prioritizedLanguages = LanguageUtils.prioritizeLanguage(
                    languages.toMutableList(),
                    selectedLanguage,
                    systemLanguage
                )
                _languages.value = prioritizedLanguages
                _fetchState.value = NetworkState.LOADED
            }

            override fun onError(error: String) {
                ResultCallback.ResultCallbackDefaults.ignoreMessage(this, error)
                _fetchState.value = NetworkState.error(error)
            }
        })
    }

    fun selectLanguage(selectedLanguage: String) {
        _updateState.value = NetworkState.LOADING
        // The locale changes before the request finishes and is not reverted if the save or update
        // fails.
        LanguageUtils.setAppLocale(selectedLanguage)
        if (currentPreference == null) {
            val data = LanguagePreferenceData(
                selectedLanguage,
                "",
                userId,
                "import",
                "LanguagePreference",
            )
            repository.saveLanguagePreference(data, object : ResultCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    _updateState.value = NetworkState.LOADED
                }

                override fun onError(error: String) {
                    ResultCallback.ResultCallbackDefaults.ignoreMessage(this, error)
                    _updateState.value = NetworkState.error(error)
                }
            })
        } else {
            // Sends only the new code, wrapped in LanguageCode, keyed by the fetched record's
            // s9id.
            repository.updateLanguagePreference(currentPreference!!.s9id, LanguageCode(selectedLanguage), object : ResultCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    _updateState.value = NetworkState.LOADED
                }

                override fun onError(error: String) {
                    ResultCallback.ResultCallbackDefaults.ignoreMessage(this, error)
                    _updateState.value = NetworkState.error(error)
                }
            })
        }
    }

    /**
     * Runs after the property initialisers above, so the LiveData fields exist by the time
     * fetchPreference writes to them.
     */
    init {
        fetchPreference()
    }
}
