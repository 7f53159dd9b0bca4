/*
 * Backs the Ask Dalnotix screen: it loads the list of sources a question may draw on, sends
 * questions and records the answer, and submits relevance feedback on that answer. State lives in
 * private MutableStateFlows that are exposed as flows for the UI, and the two nested flow classes
 * derive the source items and a has-results flag from them. Construction starts the source load,
 * and askQuestion later passes whatever source list is loaded at that moment. A request counter
 * shared by askQuestion and reset lets an answer that arrives late be dropped. Feedback is sent
 * through submitFeedback, either straight from onFeedback or after a reason is picked and
 * submitNegativeFeedback is called.
 */
package com.dalnotix.android.ask

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.ask.AskDalnotixRepository
import app.ask.StatusMessage
import app.firebase.FirebaseManager
import com.dalnotix.android.AppServices
import com.dalnotix.android.AskDalnotixQueryType
import com.dalnotix.android.ExploreOfferState as AskDalnotixState
import com.dalnotix.android.FeedbackReason
import com.dalnotix.android.FeedbackState
import com.dalnotix.android.InkdocItem
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.RelevanceFeedback
import com.dalnotix.android.ask.api.AskDalnotixApiService
import com.dalnotix.android.ask.api.PostQueryResponse
import com.dalnotix.android.library.Library
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AskViewModel(
    // Slug for the site we're in; empty if there is none
    val slug: String,

    private val library: Library,

    // Type of query we're making; may be null
    val queryType: AskDalnotixQueryType?,
    val askDalnotixRepository: AskDalnotixRepository,
) : ViewModel() {

    /**
     * Turns the repository's preference LiveData into a Flow, so the UI collects it in the same
     * way as the other state here.
     */
    val preferenceLiveData = askDalnotixRepository.getPreferenceLiveData().asFlow()

    val feedbackReason = MutableStateFlow<FeedbackReason?>(null)

    /**
     * Free text for negative feedback; submitNegativeFeedback sends it when no preset reason is
     * chosen, and reset clears it.
     */
    val queryText = MutableStateFlow<String?>("")
    /**
     * Starts with every field null, so the sources flow first emits an empty list and feedback
     * calls do nothing until an answer has loaded.
     */
    private val queryResponse = MutableStateFlow(PostQueryResponse(null, null, null, null))

    val queryResponseState = queryResponse

    /**
     * Re-maps every response held in queryResponse into source items for display.
     */
    val sourcesFlow = SourcesFlow(queryResponseState)

    // Text the user is typing in
    private val inputText = MutableStateFlow("")
    val inputTextState = inputText

    // Tracks the displayed state of the current Ask Dalnotix response; most updates are
    // triggered by the methods below (e.g. askQuestion)
    private val uiState =
        MutableStateFlow<AskDalnotixState>(AskDalnotixState.Unavailable)
    val uiStateFlow = uiState

    // Bumped by every new question and by reset(); a response is only shown if it still matches
    private var requestCount = 0

    // Tracks the status of the "feedback" section of the Ask Dalnotix response
    private val answerStatus = MutableStateFlow(FeedbackState.UNSET)
    val answerStatusFlow = answerStatus

    private val showFeedback = MutableStateFlow(false)
    val showFeedbackFlow = showFeedback

    private val sources = MutableStateFlow<List<String>>(listOf())
    val sourcesState = sources
    /**
     * Emits false at first because sources starts empty, and true once a non-empty source list has
     * loaded.
     */
    val hasResultsFlow = HasResultsFlow(sourcesState)

    private val sourcesLoadFailed = MutableStateFlow(false)
    private val sourcesLoadFailedFlow = sourcesLoadFailed
    /**
     * Starts true, so retrySourcesIfNeeded does nothing until the first load has finished.
     */
    private val sourcesLoading = MutableStateFlow(true)
    private val sourcesLoadingFlow = sourcesLoading

    companion object {
        val viewModelInitializer = viewModelFactory {
            initializer {
                val application =
                    this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication
                val apiContext = application.apiContext
                // Falls back to an empty slug when the application has no API context or that
                // context has no site.
                val slug = apiContext?.site?.slug ?: ""
                val library = AppServices.getInstance().library
                val envelopeService = AppServices.getInstance().defaultProvider
                val firebaseManager = FirebaseManager.getInstance(application)
                // Runs before the API service instance is fetched below, so that instance is used
                // after the base URL setting has been applied.
                AskDalnotixApiService.useBaseUrlSetting(application)
                val userPreferences = AppServices.getInstance().environment
                AskViewModel(
                    slug,
                    library!!,
                    this.createSavedStateHandle().get<AskDalnotixQueryType>("queryType"),
                    AskDalnotixRepository(
                        AskDalnotixApiService.getInstance().askDalnotixApi,
                        envelopeService!!,
                        application.appRatingManager!!,
                        firebaseManager,
                        userPreferences,
                        Dispatchers.IO
                    )
                )
            }
        }
    }

    init {
        // Starts loading sources as soon as the model is built, so they are usually ready before
        // the first question.
        loadSources()
    }

    /**
     * For example, an Inkdoc query type with bundleHistoryId "b" and passed sources ["a", "b",
     * "c"] returns ["b", "a", "c"]. Collection and Library types prepend the title ids from the
     * library, and Library passes a null collection id.
     */
    private fun filterSources(sources: List<String>, queryType: AskDalnotixQueryType?): List<String> {
        // Sources implied by the query type go ahead of the ones passed in
        val additionalSources: List<String> = when (queryType) {
            is AskDalnotixQueryType.Inkdoc -> {
                listOf(queryType.bundleHistoryId)
            }

            is AskDalnotixQueryType.Collection -> {
                library.getTitleIdsInCollection(queryType.collectionId)!! as List<String>
            }

            is AskDalnotixQueryType.Library -> {
                library.getTitleIdsInCollection(null)!! as List<String>
            }

            else -> emptyList()
        }

        // Filter duplicates while keeping the sources in the order in which they're passed in
        return (additionalSources + sources).distinct()
    }

    private fun loadSources() {
        sourcesLoading.value = true
        viewModelScope.launch {
            // The repository call suspends the coroutine; the flags below change only once it
            // returns.
            askDalnotixRepository.getInkdocList(slug).let { response ->
                response.data?.let {
                    val filteredSources: List<String> = filterSources(it as List<String>, queryType)
                    sources.value = filteredSources
                    sourcesLoading.value = false
                    sourcesLoadFailed.value = false
                } ?: run {
                    if (response is StatusMessage.WithMessage) {
                        sourcesLoading.value = false
                        sourcesLoadFailed.value = true
                    }
                }
            }
        }
    }

    /**
     * Sends an Ask Dalnotix query for an answer
     * @param query Query text to submit
     * @param chatBaseId Optional - passed along with the query.
     */
    fun askQuestion(
        query: String,
        chatBaseId: String? = null,
    ) {
        // Idle is set at once, before the comprehension check returns, so the previous answer
        // state is replaced straight away.
        uiState.value = AskDalnotixState.Idle
        val request = ++requestCount

        viewModelScope.launch {
            askDalnotixRepository.checkComprehend(query, slug).let {
                // A question asked later, or a reset, raises requestCount, so a stale
                // comprehension result is ignored here.
                if (request != requestCount) return@launch
                // Only a WithMessage status stops the request. A "RejectedPrompt" message shows
                // the rejected state, and any other message shows an error.
                if (it is StatusMessage.WithMessage) {
                    if (it.message == "RejectedPrompt") {
                        uiState.value = AskDalnotixState.Rejected(false)
                    } else {
                        uiState.value = AskDalnotixState.Error(false)
                    }
                    return@launch
                }
            }

            // The request is sent with the source list held at this moment, which may still be
            // empty if loadSources has not finished.
            uiState.value = AskDalnotixState.Loading
            // If reset() or a newer question supersedes this request while it is in flight, the
            // response is dropped instead of being shown.
            askDalnotixRepository.getBotResponse(
                query,
                sources.value,
                slug,
                chatBaseId
            ).let { response ->
                if (request == requestCount) {
                    response.data?.let {
                        queryResponse.value = it as PostQueryResponse
                        uiState.value = AskDalnotixState.Loaded(false)
                    } ?: run {
                        if (response is StatusMessage.WithMessage) {
                            uiState.value = AskDalnotixState.Error(false)
                        }
                    }
                }
            }
        }
    }

    fun retrySourcesIfNeeded() {
        // Reloads only after a load has failed and left nothing behind, so this is harmless to
        // call often, for example each time the screen is shown.
        if (sources.value.isEmpty() && sourcesLoadFailed.value && !sourcesLoading.value) {
            loadSources()
        }
    }

    /**
     * Only positive feedback is sent at once; any other value shows the feedback section, where
     * the user picks a reason and submitNegativeFeedback sends it.
     */
    fun onFeedback(type: RelevanceFeedback) {
        if (type == RelevanceFeedback.POSITIVE) {
            // Nothing is sent when no answer with a query id has loaded.
            queryResponse.value.queryId?.let {
                val resultIds = queryResponse.value.resultIds ?: arrayListOf()
                val contextBundleResults: List<String> =
                    queryResponse.value.sourcesMap?.entrySet()?.map {
                        // Takes the third path segment of each source key, so a key with the path
                        // "/x/y/z" gives "z".
                        Uri.parse(it.key).pathSegments[2]
                    } ?: emptyList()

                val result = queryResponse.value.result?.completion ?: ""

                submitFeedback(
                    it,
                    type,
                    resultIds,
                    contextBundleResults,
                    result,
                    null
                )
            }
        } else {
            showFeedback.value = true
        }
    }

    fun submitFeedback(
        queryId: String,
        relevance: RelevanceFeedback,
        resultIds: List<String>,
        bundleIds: List<String>,
        response: String,
        feedbackText: String?
    ) {
        // LOADING is set before the request, so the UI can show progress until the repository
        // answers.
        answerStatus.value = FeedbackState.LOADING
        viewModelScope.launch {
            askDalnotixRepository.applyFeedback(
                queryId,
                resultIds,
                relevance,
                slug,
                bundleIds,
                response,
                feedbackText,
                inputTextState.value
            ).let {
                // Any non-null data counts as success. On failure the status goes back to UNSET
                // and the section stays open, so the user can send the feedback again.
                if (it.data != null) {
                    // Success! Mark the feedback as done.
                    answerStatus.value = if (relevance == RelevanceFeedback.NEGATIVE) {
                        FeedbackState.NEGATIVE
                    } else {
                        FeedbackState.POSITIVE
                    }
                    showFeedback.value = false
                } else {
                    answerStatus.value = FeedbackState.UNSET
                }
            }
        }
    }

    /**
     * Clear the query state to ensure a fresh query
     */
    fun reset() {
        // Raising requestCount here makes any answer still in flight be dropped when it arrives.
        inputText.value = ""
        requestCount++
        uiState.value = AskDalnotixState.Unavailable
        // The answer in queryResponse, the source list and the feedback section's visibility are
        // left as they are.
        answerStatus.value = FeedbackState.UNSET
        queryText.value = ""
        feedbackReason.value = null
    }

    fun setQueryText(text: String) {
        queryText.value = text
    }

    fun setInputText(text: String) {
        inputText.value = text
        // Each change of the input replaces the response state with the result of hideFromExplore
        // on the current state.
        uiState.value = uiState.value.hideFromExplore() as AskDalnotixState
    }

    fun setFeedbackReason(type: FeedbackReason) {
        feedbackReason.value = type
    }

    fun updateOptIn(optIn: Boolean) {
        askDalnotixRepository.setPreferenceFlag(optIn)
    }

    // Method to submit negative feedback
    fun submitNegativeFeedback() {
        // Sends nothing when no answer with a query id has loaded.
        queryResponse.value.queryId?.let {
            val contextBundleResults: List<String> =
                queryResponse.value.sourcesMap?.entrySet()?.map {
                    Uri.parse(it.key).pathSegments[2]
                } ?: emptyList()

            val feedbackText = when (feedbackReason.value) {
                FeedbackReason.NOT_ENOUGH -> "Not enough information"
                FeedbackReason.NOT_RELEVANT -> "Information wasn't relevant"
                FeedbackReason.NOT_FOUND -> "Couldn't find what I was looking for"
                else -> queryText.value ?: ""
            }

            val resultIds = queryResponse.value.resultIds ?: arrayListOf()
            val result = queryResponse.value.result?.completion ?: ""

            submitFeedback(
                it,
                RelevanceFeedback.NEGATIVE,
                resultIds,
                contextBundleResults,
                result,
                feedbackText
            )
        }
    }

    /**
     * Closes the feedback section and clears the status without contacting the repository.
     */
    fun dismissFeedback() {
        answerStatus.value = FeedbackState.UNSET
        showFeedback.value = false
    }

    /**
     * A cold flow: each collector subscribes to the upstream response flow on its own and receives
     * one mapped list for every response emitted.
     */
    class SourcesFlow(private val upstream: Flow<PostQueryResponse>) :
        Flow<List<InkdocItem>> {
        override suspend fun collect(collector: FlowCollector<List<InkdocItem>>) {
            upstream.collect(SourcesCollector(collector))
        }

        class SourcesCollector(private val downstream: FlowCollector<List<InkdocItem>>) :
            FlowCollector<PostQueryResponse> {
            override suspend fun emit(value: PostQueryResponse) {
                downstream.emit(
                    value.sourcesMap?.entrySet()?.map {
                        InkdocItem(
                            it.value.asString,
                            it.key
                        )
                    } ?: emptyList()
                )
            }
        }
    }

    class HasResultsFlow(private val upstream: Flow<List<String>>) :
        Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(HasResultsCollector(collector))
        }

        class HasResultsCollector(private val downstream: FlowCollector<Boolean>) :
            FlowCollector<List<String>> {
            override suspend fun emit(value: List<String>) {
                // Emits true for any non-empty list, so [] gives false and ["a"] gives true.
                downstream.emit(value.isNotEmpty())
            }
        }
    }
}
