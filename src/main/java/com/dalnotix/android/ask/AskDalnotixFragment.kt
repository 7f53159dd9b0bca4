/*
 * Hosts a Compose screen where the user asks a question, sees the answer with its sources and
 * rates it. Each piece of screen state comes from a flow on AskViewModel, collected with the view
 * lifecycle. The user's actions flow back through callbacks to the view model, and some also log
 * an analytics event first. The navigation argument queryType goes to both the view model (through
 * creation extras) and the screen. A connectivity state is shared with the whole composition and
 * retries loading sources when the device comes back online.
 */
package com.dalnotix.android.ask

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.asLiveData
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.NegativeFeedbackScreen
import com.dalnotix.android.AskDalnotixScreen
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityAppState
import com.dalnotix.android.RelevanceFeedback
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.analytics.AskDalnotixEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.rememberConnectivityAppState
import app.ask.AskDalnotixFragmentArgs
import theme.Dimensions

class AskDalnotixFragment : Fragment() {

  private val args: AskDalnotixFragmentArgs by navArgs()
  /**
   * The extras are built lazily on first access, so args must already be readable by then.
   */
  private val viewModel: AskViewModel by viewModels(
    // The view model reads the query type from its default arguments.
    extrasProducer = {
      MutableCreationExtras(defaultViewModelCreationExtras).apply {
        set(DEFAULT_ARGS_KEY, bundleOf("queryType" to args.queryType))
      }
    },
    factoryProducer = { AskViewModel.viewModelInitializer }
  )
  // Opens the history entry whose id is the third path segment of the link.
  private val historyOpenHandler: (String) -> Unit = { open ->
    val path = Uri.parse(open).pathSegments[2]
    val bundleIntent = Intent(requireActivity(), TocActivity::class.java)
    bundleIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", path)

    requireActivity().startActivity(bundleIntent)
  }

  /**
   * Joins the ids with "|", so ["a", "b"] is logged as "a|b". When the fragment has no context,
   * the safe calls skip logging and return null.
   */
  private fun trackFeedback(event: String, selectedBundleIds: List<String>) = (context
    ?.applicationContext as DalnotixApplication?)
    ?.logAnalyticsEvent(
      EventTypes.ASK_DALNOTIX_EVENTS,
      event,
      viewModel.slug,
      selectedBundleIds.joinToString("|")
    )

  /**
   * Same null handling as trackFeedback, but it logs the link title instead of the slug and bundle
   * ids.
   */
  private fun trackLearnMore(title: String) = (context
    ?.applicationContext as DalnotixApplication?)
    ?.logAnalyticsEvent(
      EventTypes.ASK_DALNOTIX_EVENTS,
      AskDalnotixEvents.LEARN_MORE_LINK.lookupKey,
      title
    )

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return ComposeView(requireContext()).apply {
      // Ties the composition to the fragment's view, not to the fragment, which can outlive its
      // view while on the back stack.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        val application = DalnotixApplication.from(DalnotixApplication.from(context))
        // The same monitor feeds both the displayed isOnline value and the retry observer below.
        val networkMonitor = application.networkMonitor
        val connectivityState = rememberConnectivityAppState(networkMonitor)
        val isOnline by connectivityState.isOnline().collectAsStateWithLifecycle()

        // Retry as soon as the device comes back online.
        LaunchedEffect(connectivityState) {
          // distinctUntilChanged makes only changes count, so false→true retries once and repeated
          // true values do nothing. LiveData also sends the current value when observation starts,
          // so being online already triggers one retry. Observing with viewLifecycleOwner removes
          // the observer when the view is destroyed.
          connectivityState.isOnline()
            .asLiveData()
            .distinctUntilChanged()
            .observe(viewLifecycleOwner) { online ->
              if (online) viewModel.retrySourcesIfNeeded()
            }
        }

        val showFeedback by viewModel.showFeedbackFlow.collectAsStateWithLifecycle()
        val feedbackReason by viewModel.feedbackReason.collectAsStateWithLifecycle()
        val otherText by viewModel.queryText.collectAsStateWithLifecycle()
        val inputText by viewModel.inputTextState.collectAsStateWithLifecycle()
        val queryResponse by viewModel.queryResponseState.collectAsStateWithLifecycle()
        // sourcesFlow needs an initial value, so the screen gets an empty list until the first
        // emission.
        val sources by viewModel.sourcesFlow.collectAsStateWithLifecycle(initialValue = emptyList())
        val feedbackState by viewModel.answerStatusFlow.collectAsStateWithLifecycle()
        val exploreOfferState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
        // A query can be sent once the sources have loaded; false until they do.
        val canSubmit by viewModel.hasResultsFlow.collectAsStateWithLifecycle(false)
        // Used only for the analytics payloads below, not passed to the screen.
        val selectedBundleIds by viewModel.sourcesState.collectAsStateWithLifecycle(emptyList())
        // The feedback intro shows until the user dismisses it once.
        val showFeedbackIntro by viewModel.preferenceLiveData.collectAsStateWithLifecycle(false)

        // remember keeps one snackbar host across recompositions, so queued messages survive.
        val snackbarHostState = remember { SnackbarHostState() }

        CompositionLocalProvider(LocalConnectivityAppState provides connectivityState) {
          // The feedback form replaces the whole ask screen while showFeedback is true.
          if (showFeedback) {
            NegativeFeedbackScreen(
              Dimensions.horizontalPadding,
              isOnline,
              feedbackReason,
              otherText ?: "",
              { text -> viewModel.setQueryText(text) },
              { type -> viewModel.setFeedbackReason(type) },
              { viewModel.submitNegativeFeedback() },
              { viewModel.dismissFeedback() },
            )
          } else {
            // Shows an empty answer until queryResponse holds a result.
            AskDalnotixScreen(
              Dimensions.horizontalPadding,
              args.queryType,
              isOnline,
              inputText,
              queryResponse.result?.completion ?: "",
              sources,
              feedbackState,
              exploreOfferState,
              snackbarHostState,
              canSubmit,
              showFeedbackIntro,
              { viewModel.setInputText(it) },
              { item ->
                trackLearnMore(item.title)
                historyOpenHandler(item.deepLink)
              },
              { viewModel.updateOptIn(false) },
              { type ->
                trackFeedback(
                  if (type == RelevanceFeedback.NEGATIVE) AskDalnotixEvents.NOT_RELEVANT.lookupKey
                  else AskDalnotixEvents.RELEVANT.lookupKey,
                  selectedBundleIds
                )
                // The event is logged before the view model handles the rating, using the ids from
                // the latest composition.
                viewModel.onFeedback(type)
              },
              { _ ->
                // Explores with the current input, not the tapped text.
                trackFeedback(AskDalnotixEvents.EXPLORE_CTA.lookupKey, selectedBundleIds)
                // inputText is the value captured at the last recomposition.
                viewModel.askQuestion(inputText)
              },
              { viewModel.reset() },
              {
                // popBackStack returns false when nothing is left to pop, such as when this is the
                // start destination. In that case the activity is finished instead.
                if (!this@AskDalnotixFragment.findNavController().popBackStack()) {
                  activity?.finish()
                }
              },
            )
          }
        }
      }
    }
  }
}
