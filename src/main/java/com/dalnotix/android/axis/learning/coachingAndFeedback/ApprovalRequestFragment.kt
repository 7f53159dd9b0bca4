/*
 * Shows a manager a learner's submitted coaching step and lets them approve it or request changes.
 * onCreateView builds the view model for the step's course step id, styles the toolbar, sends both
 * toolbar navigation and system back to handleBackNavigation, and returns a ComposeView. The
 * composables observe the view model's LiveData for step status, network states, comments and
 * video closing, and call submitFeedback on a decision. The videoOpened field copies the Compose
 * media state, so back closes open media through videoClosed before leaving. onPause reloads
 * pending approval data on the IO dispatcher.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.connectivityState
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayFullImage
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.ApprovalAlertDialog
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.ApprovedMessageView
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DenyMessageView
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.StepDetailsView
import com.dalnotix.android.axis.learning.fragments.views.HandleUGCNetWorkState
import com.dalnotix.android.axis.learning.fragments.views.utils.getMimeType
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.status
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayVideo
import app.firebase.FirebaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.AppTheme

class ApprovalRequestFragment : Fragment() {

    /**
     * Assigned in onCreateView before setContent, so the composables that read it must not run
     * earlier.
     */
    private lateinit var viewModel: ApprovalRequestViewModel
    private val args: ApprovalRequestFragmentArgs by navArgs()
    internal val managerViewModel: ManagerViewModel by activityViewModels()
    private lateinit var firebaseManager: FirebaseManager
    private lateinit var app: DalnotixApplication

    /**
     * Written during composition from isVideoClicked and read by handleBackNavigation, which runs
     * outside Compose and cannot see that state.
     */
    private var videoOpened = false

    @Composable
    private fun DisplayApprovalRequestData() {
        val data = args.coachingAndFeedbackStepData.stepData
        val ugcStepStatus by viewModel.ugcStepStatus.observeAsState()
        val event by viewModel.mediaUploadNetworkState.observeAsState()
        val selectedComments by viewModel.managerComments.observeAsState()
        val dismissEvent by viewModel.videoClosed.observeAsState()
        val listState = rememberLazyListState()
        // setShowVideo goes to StepDetailsView to open media; it is cleared only through the
        // dismissEvent branch below.
        val (isVideoClicked, setShowVideo) = remember {
            mutableStateOf(false)
        }

        // Example: back pressed with a video open sets videoClosed true, this branch hides the
        // media, and resetting it to false stops later opens from closing at once.
        if (dismissEvent == true) {
            setShowVideo(false)
            viewModel.videoClosed.value = false
        }
        videoOpened = isVideoClicked
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // A mime type starting with "image" shows a full image; any other type, including
                // a null one, goes to the video player.
                if (isVideoClicked && data.storageUrl != null) {
                    val type = data.getMimeType()
                    if (type?.startsWith("image") == true) {
                        DisplayFullImage(null, step = data)
                    } else {
                        val videoUri = Uri.parse(data.storageUrl)
                        DisplayVideo(videoUri)
                    }
                }
                LazyColumn(modifier = Modifier
                    .weight(1f), state = listState) {
                    item {
                        // The approved or denied message appears only once the upload network
                        // state is LOADED.
                        if (event == NetworkState.LOADED) {
                            DisplayMessage(
                                status = StepStatus.status(ugcStepStatus?.status),
                                args.coachingAndFeedbackStepData.learnerName
                            )
                        }
                        // Remembered inside the list item; set true by the details view's approve
                        // action and changed through the dialog's own callback.
                        var openDialog by remember { mutableStateOf(false) }
                        // The dialog's confirm action is the only path that submits APPROVED.
                        ApprovalAlertDialog(
                            openDialog,
                            { openDialog = it },
                            { submitFeedback(StepStatus.APPROVED, ugcStepStatus ?: data) }
                            )

                            // The latest status from the view model takes priority, and the step
                            // data from the navigation arguments is used until it arrives.
                            StepDetailsView(args.courseAssignment.title, args.coachingAndFeedbackStepData.learnerName, ugcStepStatus ?: data, event,
                                {
                                    // A change request is submitted at once, while any other
                                    // status only opens the confirmation dialog.
                                    if (it == StepStatus.CHANGE_REQUESTED) {
                                        submitFeedback(it, ugcStepStatus ?: data)
                                    } else {
                                        openDialog = true }
                                }, {
                                    // Comments typed in the details view are kept in the view
                                    // model and come back as selectedComments.
                                    viewModel.managerComments.value = it
                                }, selectedComments, setShowVideo)
                    }

                }
            // Placed in the Column after the weighted list, so it uses the space left below it.
            DisplayLoadingState(event)
            }
        }
    }

    @Composable
    private fun DisplayLoadingState(event: NetworkState?) {
        // The media state from the view model and the upload state passed in are handled
        // separately, one call each.
        val networkState by viewModel.mediaNetworkState.observeAsState()
        HandleUGCNetWorkState(networkState)
        HandleUGCNetWorkState(event)
    }

    @Composable
    private fun DisplayMessage(status: StepStatus, learnerName: String) {
        // Every status other than APPROVED shows the deny message.
        if (status == StepStatus.APPROVED) {
            ApprovedMessageView(learnerName = learnerName)
        } else {
            DenyMessageView(learnerName = learnerName)
        }
    }

    private fun submitFeedback(status: StepStatus, coachingStep: CoachingStep) {
        // The outcome comes back through ugcStepStatus and mediaUploadNetworkState, which
        // recompose the screen.
        viewModel.approveOrDenyCoachingMedia(
            coachingStep,
            status
        )
    }

    internal fun handleBackNavigation() {
        // Runs on every back press, even when it only closes the media view.
        managerViewModel.setSelectedUgcCourseStep(null)
        // An open full-screen media view is closed first instead of leaving the screen
        if (videoOpened) {
            viewModel.videoClosed.value = true
            videoOpened = false
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept for onPause, which uses its notification manager.
        app = DalnotixApplication.get(requireContext())
        firebaseManager = FirebaseManager.getOrCreate(requireActivity().applicationContext)
        val selectedUgcStepStatus = args.coachingAndFeedbackStepData
        // Throws if the step data has no course step id.
        val courseStepId = selectedUgcStepStatus.stepData.courseStepId!!
        val repository = ServiceLocator.instance(requireContext())
            .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        // Scoped to this fragment; the factory passes the Firebase manager, course step id and
        // learning repository.
        viewModel = ViewModelProvider(
            this@ApprovalRequestFragment,
            ApprovalRequestViewModelProviderFactory(firebaseManager, courseStepId, repository)
        )[ApprovalRequestViewModel::class.java]

        (requireActivity() as ManagerActivity).styleToolbar(
            title = getString(R.string.approval_request),
            backGround = ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            ),
            textColor = resources.getColor(R.color.neutral_900, null)
        )

            (requireActivity() as ManagerActivity).setNavigationOnClickListener {
                // Toolbar navigation and system back share one handler, so both close open media
                // before popping.
                handleBackNavigation()
            }


        // Bound to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackNavigation()
                }
            })
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view, not with the window.
            this@apply.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            this@apply.setContent {
                // The connectivity state built from the app's network monitor reaches all
                // composables below through the connectivityState composition local.
                val networkMonitor = DalnotixApplication.get(context).networkMonitor
                val connectivityAppState = rememberConnectivityAppState(networkMonitor = networkMonitor)
                CompositionLocalProvider(
                    connectivityState provides connectivityAppState
                ) {
                    AppTheme {
                        this@ApprovalRequestFragment.DisplayApprovalRequestData()
                    }
                }
           }

        }

    }

    override fun onPause() {
        super.onPause()
        // Runs on lifecycleScope with the IO dispatcher, so the reload does not block the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            app.localNotificationsManager.getUGCPendingApprovalStepsData()
        }
    }

}
