/*
 * Shows a full-screen dialog where a manager either marks a learner's course complete or deletes a
 * team course, depending on the screen type in the navigation arguments. onCreateView hosts a
 * Compose tree that supplies window size and connectivity, then renders MarkCompleteScreen, which
 * observes ManagerActionViewModel LiveData and sends comment, reason and submit input back to it.
 * onViewCreated builds that view model through a factory from the arguments, org features and the
 * reporting repository, then seeds it with course, account and team. When an operation succeeds, a
 * refresh flag is set on the previous back stack entry and the dialog navigates up.
 */
package com.dalnotix.android.axis.learning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityState
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import theme.AppTheme

class MarkCompleteAndDeleteFragment : DialogFragment() {
    private val args by navArgs<MarkCompleteAndDeleteFragmentArgs>()
    /**
     * Assigned only in onViewCreated, so any composition or callback that reads it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ManagerActionViewModel

    @Composable
    fun MarkCompleteScreen(isPhone: Boolean, managerActionScreenType: ScreenType) {
        // Until each LiveData emits, the submit button starts disabled, the submit state starts
        // LOADED and reasons start LOADING with an empty map.
        val buttonEnabled by viewModel.submitButtonEnabled.observeAsState(false)
        val networkState by viewModel.networkState.observeAsState(NetworkState.LOADED)
        val reasonsNetworkState by viewModel.reasonsNetworkState.observeAsState(NetworkState.LOADING)
        val reasons by viewModel.reasonsList.observeAsState(emptyMap())

        val localFocusManager = LocalFocusManager.current
        val interactionSource = remember { MutableInteractionSource() }

        // Tapping outside the inputs clears the keyboard focus
        val modifier = Modifier.clickable(
            interactionSource = interactionSource,
            indication = null
        ) { localFocusManager.clearFocus() }

        // The empty-string initial value keeps this non-null before the first emission, so the !!
        // passed to the content holds only if the view model never posts null.
        val markCompleteComments by viewModel.comments.observeAsState(initial = "")
        val commentsMaxLengthCheck by viewModel.commentsRequired.observeAsState(initial = false)
        val selectedReason by viewModel.selectedReasonSlug.observeAsState()

        // Any screen type other than MARK_COMPLETE or DELETE gets an empty lambda, so the submit
        // button does nothing.
        val onSubmitButtonClicked =
            when (managerActionScreenType) {
                ScreenType.MARK_COMPLETE -> { { viewModel.markCompleteCourse() } }
                ScreenType.DELETE -> { { viewModel.deleteTeamCourse() } }
                else -> { {} }
            }

        val onCommentTextChange: (String) -> Unit = {
            viewModel.setMarkCompleteComments(it)
        }

        val setSelectedReason:(ManagerActionCourseReasonSlug) -> Unit = {
            viewModel.setSelectedReasonSlug(it)
        }

        // System back and the app bar's navigation action both pop this destination through the
        // nav controller.
        BackHandler { findNavController().navigateUp() }

        Scaffold(
            modifier = modifier,
            topBar = {
                MarkCompleteAppBar(managerActionScreenType) { findNavController().navigateUp() }
            },
            containerColor = colorResource(R.color.white)
        ) { paddingValues ->
            MarkCompleteScreenContent(
                reasonsNetworkState,
                localFocusManager,
                buttonEnabled,
                isPhone,
                paddingValues,
                markCompleteComments!!,
                args.learnerName,
                args.courseName,
                selectedReason,
                reasons,
                managerActionScreenType,
                networkState,
                commentsMaxLengthCheck,
                onCommentTextChange,
                setSelectedReason,
                onSubmitButtonClicked
            )
        }
    }

    override fun getTheme(): Int {
        // Applies the full-screen dialog style in place of the default dialog window.
        return R.style.FullscreenDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle instead of the
            // view's window detachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val windowSize = requireActivity().rememberWindowSizeClass()
                val networkMonitor =
                    DalnotixApplication.from(context.applicationContext).networkMonitor
                val connectivityState = rememberConnectivityAppState(networkMonitor)
                CompositionLocalProvider(LocalConnectivityState provides connectivityState) {
                    AppTheme {
                        // Only the Compact width class counts as a phone layout; every other
                        // window size passes false.
                        MarkCompleteScreen(windowSize == WindowSize.Compact, args.screenType)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var orgFeaturesLiveData  = OrgFeaturesLiveData.get(requireContext())
        val factory = ManagerActionViewModelProviderFactory(
            args.requireComments,
            args.screenType,
            orgFeaturesLiveData,
            (ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository)
        )
        viewModel = ViewModelProvider(
            this,
            factory
        ).get(ManagerActionViewModel::class.java)
        // Seeds course, account and team before any submit can run; the account is null when the
        // API context is absent.
        viewModel.setSelectedCourseId(args.courseId)
        viewModel.setCurrentAccount(AppServices.getInstance().apiContext?.account)
        viewModel.setTeamId(args.teamId)


        viewModel.operationSuccessful.observe(viewLifecycleOwner) { operationSuccessful ->
            if(operationSuccessful!!){
                val previousBackStackEntry = findNavController().previousBackStackEntry
                // This key equals SHOULD_REFRESH_LIST, so a screen reading that constant from its
                // saved state finds the flag; with no previous entry nothing is set, but
                // navigateUp still runs.
                previousBackStackEntry?.savedStateHandle?.set("should_refresh_list", true)
                findNavController().navigateUp()
            }
        }
        // Each connectivity change is pushed into the view model, and the !! requires the monitor
        // never to emit null.
        ConnectionStateMonitor(requireActivity()).observe(viewLifecycleOwner) { isOnline ->
            viewModel.setInternetConnection(isOnline!!)
        }
    }
}

/**
 * Key for the Boolean flag stored on the previous back stack entry after a successful operation.
 */
const val SHOULD_REFRESH_LIST = "should_refresh_list"
