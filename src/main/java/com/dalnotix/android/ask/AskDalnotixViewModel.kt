/*
 * Holds the state for a screen that shows FAQs and a summary for one bundle, fetched through
 * AskDalnotixRepository. Construction starts loading each enabled section. Each load raises a
 * loading flag, then writes either the data or an error flag into public MutableStateFlows that
 * the UI observes. The selected tab and connectivity are kept apart from this: the tab starts from
 * the showFaq argument, and connectivity is LiveData that emits only on change. The companion
 * factory reads the arguments from SavedStateHandle and wires up the repository before
 * constructing the view model.
 */
package com.dalnotix.android.ask

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.ask.AskDalnotixRepository
import app.ask.StatusMessage
import app.firebase.FirebaseManager
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.SectionTab
import com.dalnotix.android.SummaryType
import com.dalnotix.android.ask.api.AskDalnotixApiService
import com.dalnotix.android.ask.api.FAQ
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AskDalnotixViewModel(
    private val showFaq: Boolean,
    val slug : String,
    val bundleHistoryId : String?,
    private val askDalnotixData : AskDalnotixData,
    private val summaryType : SummaryType,
    val askDalnotixRepository: AskDalnotixRepository)
    : ViewModel()
{
    private val internetConnectionState = MutableLiveData(true)

    /**
     * Starts as true; distinctUntilChanged stops repeated identical values from
     * setInternetConnection from notifying observers again.
     */
    val internetConnection: LiveData<Boolean> = internetConnectionState.distinctUntilChanged()

    fun setInternetConnection(hasInternet: Boolean){
        internetConnectionState.value = hasInternet
    }

    val faqsFlow = MutableStateFlow<List<FAQ>>(emptyList())
    val faqsErrorFlow = MutableStateFlow(false)
    val faqsLoadingFlow = MutableStateFlow(false)

    val summaryFlow = MutableStateFlow("")
    val summaryErrorFlow = MutableStateFlow(false)
    val summaryLoadingFlow = MutableStateFlow(false)

    /**
     * With showFaq set, the screen opens on the FAQ tab; otherwise it opens on SUMMARY.
     */
    private val selectedTab = MutableStateFlow(if(showFaq) SectionTab.FAQ else SectionTab.SUMMARY)
    val selectTabFlow = selectedTab

    fun selectTab(option : SectionTab){
        selectedTab.value = option
    }

    /**
     * Does nothing when bundleHistoryId is null, so the loading flag stays false. On success it
     * stores the list and clears any earlier error.
     */
    private fun loadFaqs(){
        if(bundleHistoryId != null) {
            faqsLoadingFlow.value = true
            viewModelScope.launch {
                val status = askDalnotixRepository.getFAQ(bundleHistoryId, slug)
                if (status.data != null) {
                    faqsFlow.value = status.data as List<FAQ>
                    faqsErrorFlow.value = false
                    faqsLoadingFlow.value = false
                } else if (status is StatusMessage.WithMessage) {
                    faqsErrorFlow.value = true
                    faqsLoadingFlow.value = false
                }
            }
        }
    }

    /**
     * The parameter shadows the property of the same name; its type string is what goes to the
     * repository.
     */
    private fun loadSummary(summaryType: SummaryType){
        if(bundleHistoryId != null) {
            summaryLoadingFlow.value = true
            viewModelScope.launch {
                val status = askDalnotixRepository.getSummary(bundleHistoryId, slug, summaryType.type)
                if (status.data != null) {
                    summaryFlow.value = status.data as String
                    summaryErrorFlow.value = false
                    summaryLoadingFlow.value = false
                } else if (status is StatusMessage.WithMessage) {
                    summaryErrorFlow.value = true
                    summaryLoadingFlow.value = false
                }
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the flow
     * properties; placed above them, loadInitialData would read flows that are not yet
     * initialized.
     */
    init {
        loadInitialData()
    }

    /**
     * Public so it can be called again. A section whose value is still empty is requested again,
     * for example after a failed load, while a section already filled is skipped.
     */
    fun loadInitialData(){
        if(askDalnotixData.enableFAQ && faqsFlow.value.isEmpty()){
            loadFaqs()
        }
        if(askDalnotixData.enableSummary && summaryFlow.value.isEmpty()){
            loadSummary(summaryType)
        }
    }

    companion object {
        val viewModelFactory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication)
                // Without an API context or site, the slug falls back to an empty string.
                val apiSlug = application.getApiContext()?.site?.slug ?: ""
                val apiClient = AppServices.getInstance().defaultProvider
                val stateHandle = createSavedStateHandle()
                // Every saved-state key is optional. Missing values fall back to null,
                // INFORMATIVE, false and a default AskDalnotixData.
                val bundleHistoryId = stateHandle["bundleHistoryId"] as String?
                val summaryType = stateHandle["summaryType"] as SummaryType? ?: SummaryType.INFORMATIVE
                val showFaq = stateHandle["showFAQ"] as Boolean? ?: false
                val askDalnotixData = stateHandle["askDalnotixData"] as AskDalnotixData? ?: AskDalnotixData()

                val firebaseManager = FirebaseManager.getInstance(application)
                // Must run before getInstance: when the stored base URL changes, it clears the
                // singleton so that the next getInstance builds a client for the new address.
                AskDalnotixApiService.useBaseUrlSetting(application)
                val sharedPreferenceStorage = AppServices.getInstance().environment
                val apiBuilder = AskDalnotixApiService.getInstance().askDalnotixApi

                val askDalnotixRepository = AskDalnotixRepository(
                    askDalnotixApi = apiBuilder,
                    apiService = apiClient!!,
                    platformDataProvider = application.getAppRatingManager()!!,
                    firebaseManager = firebaseManager,
                    sharedPreferenceStorage = sharedPreferenceStorage,
                    ioDispatcher = Dispatchers.IO
                )

                // The site slug from the application's API context becomes the slug sent with
                // every FAQ and summary request.
                AskDalnotixViewModel(
                    showFaq,
                    apiSlug,
                    bundleHistoryId,
                    askDalnotixData,
                    summaryType,
                    askDalnotixRepository
                    )
            }
        }
    }
}
