/*
 * Shows the workflows screen: a single ComposeView whose content is driven by flows and LiveData
 * from an activity-scoped JotFormViewModel, with a loading view, a submission alert, the form
 * lists and a team-picker bottom sheet. onCreateView collects the selected form, title, team,
 * answers and submission state and passes them down through DisplayToolBar, DisplayFormsContent
 * and DisplayContent, which send user actions back to the view model. Back presses, toolbar back
 * and completed saves all go through handleFinishAction, which steps out of nested states before
 * leaving the screen. onViewCreated measures the navigation bar used by the sheet and turns view
 * model events into form submissions and finish actions.
 */
package com.dalnotix.android.forms

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityState
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.WorkflowsToggleOptions
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.utils.SUBMISSION_EDIT_PERMISSION
import com.dalnotix.android.forms.utils.getActiveFormsData
import com.dalnotix.android.forms.utils.getSubmissionData
import com.dalnotix.android.forms.utils.saveButtonEnable
import com.dalnotix.android.forms.views.ShowSubmissionAlert
import com.dalnotix.android.forms.views.TeamsOption
import com.dalnotix.android.forms.views.DisplayWorkflowData
import com.dalnotix.android.forms.views.WorkflowsAppbar
import com.dalnotix.android.utils.EventObserver
import kotlinx.coroutines.launch
import theme.AppTheme

/**
 * A Fragment that owns no form state of its own; everything shown or changed goes through the
 * shared view model, so it reflects whatever state that view model holds.
 */
class WorkFlowsFragment : Fragment() {

    /**
     * Scoped to the activity, so selection, answers and submission state are shared with other
     * fragments of the same activity and remain when this view is recreated.
     */
    val jotFormViewModel: JotFormViewModel by activityViewModels()
    val navigationArgs: WorkFlowsFragmentArgs by navArgs()
    /**
     * Bottom navigation bar inset in pixels, set in onViewCreated; null if the insets are not
     * available yet, and the sheet then uses 0. It is a plain field, so changing it does not by
     * itself trigger recomposition.
     */
    private var navigationBarHeight: Int? = null

    /**
     * Chooses between the loading view and the real content: loading wins while submissions load
     * or a submission is in flight, and the content needs a selected team before anything is
     * drawn.
     */
    @Composable
    fun DisplayFormsContent(
        padding: PaddingValues,
        submissionsLoading: Boolean,
        formSubmittedState: NetworkState?,
        isNewWorkFlow: Boolean,
        selectedTeam: String?,
        deviceConnected: Boolean,
        selectedForm: FormSummary?,
        submissionFormTitle: String?,
        isKeyboardOpen: Boolean,
        jotFormData: List<FormWithAnswers>?
    ) {
        if (submissionsLoading || formSubmittedState == NetworkState.LOADING) {
            DisplayLoadingView(modifier = Modifier.padding(padding))
        } else {
            // The alert is shown only when the submission has finished loading; dismissing it
            // resets the submission and may leave the screen.
            ShowSubmissionAlert(formSubmittedState == NetworkState.LOADED) {
                onAlertOkayClicked(isNewWorkFlow)
            }
            // Called on every recomposition of this branch; it clears the failed state itself so
            // the same failure is not toasted again.
            showErrorToast(formSubmittedState)
            if (selectedTeam != null) {
                DisplayContent(
                    deviceConnected,
                    isNewWorkFlow,
                    padding,
                    selectedForm,
                    submissionFormTitle,
                    selectedTeam,
                    isKeyboardOpen,
                    jotFormData
                )
            }
        }
    }

    /**
     * Builds the app bar from the current selection. Edit is offered only for a submitted form
     * whose permission equals SUBMISSION_EDIT_PERMISSION, and Save only for a selected form that
     * is not submitted, when answers are not loaded yet or saveButtonEnable allows it.
     */
    @Composable
    fun DisplayToolBar(
        selectedForm: FormSummary?,
        submissionFormTitle: String?,
        isNewWorkFlow: Boolean,
        jotFormData: List<FormWithAnswers>?
    ) {
        WorkflowsAppbar(
            isEditableForm = selectedForm != null && selectedForm.formType == FormType.SUBMITTED && selectedForm.submissionPermission == SUBMISSION_EDIT_PERMISSION,
            isFormSelected = selectedForm != null,
            isNewWorkFlow = isNewWorkFlow,
            title = submissionFormTitle,
            onEditClicked = {
                jotFormViewModel.shouldEditSubmittedForm(true)
            },
            onCancelClicked = {
                jotFormViewModel.shouldEditSubmittedForm(false)
            },
            backNavigation = {
                handleFinishAction(
                    selectedForm != null,
                    isNewWorkFlow,
                    submissionFormTitle != null
                )
            },
            showSave = selectedForm != null && selectedForm.formType != FormType.SUBMITTED && (jotFormData == null || jotFormData.saveButtonEnable()),
            onSaveClicked = {
                jotFormViewModel.updateFormData(jotFormData ?: emptyList(), storeData = true, saveClicked = true)
            }
        )
    }

    /**
     * Collects the list data the workflow view needs and hosts the team picker sheet, whose open
     * flag is created here and passed down as openSheet.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun DisplayContent(
        deviceConnected: Boolean,
        isNewWorkFlow: Boolean,
        padding: PaddingValues,
        selectedForm: FormSummary?,
        submissionFormTitle: String?,
        selectedTeam: String?,
        isKeyboardOpen: Boolean,
        jotFormData: List<FormWithAnswers>?
    ) {
        // userActiveForms is passed twice below, once whole and once filtered to STARTED forms, so
        // getActiveFormsData gets both the full list and the started subset.
        val formsList by jotFormViewModel.userActiveForms.collectAsStateWithLifecycle(emptyList())
        val assignedForms by jotFormViewModel.userAssignedForms.collectAsStateWithLifecycle()
        val submissionDetails by jotFormViewModel.formSubmissionDetails.collectAsStateWithLifecycle(emptyList())
        val submittedForms by jotFormViewModel.submittedForms.collectAsStateWithLifecycle(emptyList())
        val toggleOptionState by jotFormViewModel.selectedToggleState.observeAsState(WorkflowsToggleOptions.ACTIVE)
        val assignedFormsLoading by jotFormViewModel.userAssignedFormsLoading.collectAsStateWithLifecycle(false)
        val isFormEditable by jotFormViewModel.editSubmittedForm.collectAsStateWithLifecycle(false)
        val sheetCodeState by jotFormViewModel.sheetCodeState.collectAsStateWithLifecycle()
        val workFlowsTeams by jotFormViewModel.userTeamsData.collectAsStateWithLifecycle(emptyList())
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // rememberSaveable keeps the sheet open or closed across configuration changes, unlike
        // sheetState.
        val bottomSheetShown = rememberSaveable { mutableStateOf(false) }
        val openSheet = { bottomSheetShown.value = true }
        val closeSheet = { bottomSheetShown.value = false }

        DisplayWorkflowData(
            padding,
            deviceConnected,
            selectedForm,
            isNewWorkFlow,
            assignedForms,
            getActiveFormsData(formsList, formsList.filter { it.formType == FormType.STARTED }),
            submittedForms,
            toggleOptionState!!,
            jotFormData,
            jotFormViewModel::updatedSelectedForm,
            jotFormViewModel::updateToggleSelection,
            jotFormViewModel::updateCollapseState,
            jotFormViewModel::updateFormData,
            jotFormViewModel::refresh,
            assignedFormsLoading,
            submissionDetails,
            submissionFormTitle != null,
            isFormEditable,
            jotFormViewModel::getSpreadSheetData,
            sheetCodeState,
            jotFormViewModel::resetCodeState,
            jotFormViewModel::uploadMediaAndGetUrl,
            isKeyboardOpen,
            workFlowsTeams,
            selectedTeam.orEmpty(),
            openSheet
        )
        // The sheet exists in composition only while the flag is true; dismissing it clears the
        // flag, which removes it.
        if (bottomSheetShown.value) {
            ModalBottomSheet(
                onDismissRequest = { closeSheet() },
                sheetState = sheetState,
                containerColor = colorResource(id = R.color.white),
                windowInsets = WindowInsets(bottom = navigationBarHeight ?: 0)
            ) {
                ShowSheetContent(
                    teams = workFlowsTeams,
                    selectedTeam = selectedTeam,
                    closeSheet = closeSheet
                )
            }
        }
    }

    /**
     * Lists each team with a divider below it; selectedTeam is compared with the team id, not the
     * name. Tapping a row stores that team and closes the sheet.
     */
    @Composable
    private fun ShowSheetContent(
        teams: List<TeamsData>,
        selectedTeam: String?,
        closeSheet: () -> Unit
    ) {
        Column {
            for (team in teams) {
                TeamsOption(
                    team = team.name, selected = team.id == selectedTeam, onClick = {
                        jotFormViewModel.updateSelectedTeam(team)
                        closeSheet()
                    })
                HorizontalDivider(thickness = 1.dp, color = colorResource(id = R.color.neutral_300))
            }
        }
    }

    /**
     * Builds a layout listener that estimates keyboard height as the root view height minus the
     * bottom of the visible window frame. For example, a root height of 2000 px and a visible
     * bottom of 1200 px give 800 px, which is compared with 2000 times MIN_KEYBOARD_HEIGHT_RATIO.
     * With no view, both values stay 0 and the keyboard reads as closed.
     */
    fun createGlobalLayoutListener(setKeyboardOpen: (Boolean) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view?.getWindowVisibleDisplayFrame(r)
            val screenHeight = view?.rootView?.height ?: 0
            val keypadHeight = screenHeight - r.bottom
            // The keyboard counts as open when it hides more than 15% of the root view
            setKeyboardOpen(keypadHeight > screenHeight * MIN_KEYBOARD_HEIGHT_RATIO)
        }
    }

    /**
     * Unwinds one level of navigation per call. In the submissions view with a form open, it
     * closes the form and leaves edit mode; with no form open, it clears the submission details.
     * Outside the submissions view, an existing workflow with a form open just deselects the form.
     * Every other case pops this fragment off the back stack.
     */
    fun handleFinishAction(
        isFormSelected: Boolean, isNewWorkFlow: Boolean, displayFormSubmissions: Boolean
    ) {
        if (displayFormSubmissions) {
            if (isFormSelected) {
                jotFormViewModel.updatedSelectedForm(null)
                jotFormViewModel.shouldEditSubmittedForm(false)
            } else {
                jotFormViewModel.resetFormSubmissionsDetails()
            }
        } else if (!isNewWorkFlow && isFormSelected) {
            jotFormViewModel.updatedSelectedForm(null)
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * Clears the submission state first, so the alert no longer shows; only a new workflow then
     * leaves the screen.
     */
    private fun onAlertOkayClicked(isNewWorkFlow: Boolean) {
        jotFormViewModel.resetFormSubmission()
        if (isNewWorkFlow) {
            findNavController().popBackStack()
        }
    }

    /**
     * Shows a short toast only for a FAILED status; a null state or any other status does nothing.
     */
    private fun showErrorToast(formSubmittedState: NetworkState?) {
        if (formSubmittedState?.status == Status.FAILED) {
            Toast.makeText(context, R.string.api_error_warning_message_title, Toast.LENGTH_SHORT)
                .show()
            jotFormViewModel.resetFailedState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The composition is disposed when the view tree lifecycle is destroyed, matching the
        // fragment view lifecycle rather than the window attachment.
        val composeView = ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The connectivity state is created once here and offered to the whole tree
                // through LocalConnectivityState below.
                val deviceConnectionState = rememberConnectivityAppState(DalnotixApplication.from(context).networkMonitor)
                val deviceConnected by deviceConnectionState.isOnline.collectAsStateWithLifecycle()
                val newWorkflow = navigationArgs.isNewWorkflow
                val selectedForm by jotFormViewModel.selectedForm.collectAsStateWithLifecycle()
                val submissionFormTitle by jotFormViewModel.selectedFormTitle.collectAsStateWithLifecycle(null)
                val isSubmissionLoading by jotFormViewModel.submissionsLoading.collectAsStateWithLifecycle(false)
                // Keyboard visibility is local UI state; the setter is handed to the layout
                // listener, which updates it on each layout pass.
                val (isKeyboardOpen, setKeyboardOpen) = remember { mutableStateOf(false) }
                val formSubmittedState by jotFormViewModel.formSubmissionState.collectAsStateWithLifecycle()
                val selectedTeam by jotFormViewModel.selectedTeam.collectAsStateWithLifecycle()
                val jotFormData by jotFormViewModel.formWithAnswers.collectAsStateWithLifecycle(null)

                CompositionLocalProvider(
                    LocalConnectivityState  provides deviceConnectionState) {
                    AppTheme {
                        // Intercepts system back so it follows the same stepwise exit as the
                        // toolbar instead of always popping the fragment.
                        BackHandler {
                            handleFinishAction(
                                selectedForm != null,
                                newWorkflow,
                                submissionFormTitle != null
                            )
                        }
                        Scaffold(
                            topBar = {
                                DisplayToolBar(
                                    selectedForm,
                                    submissionFormTitle,
                                    newWorkflow,
                                    jotFormData
                                )
                            }
                        ) { padding ->
                            DisposableEffect(Unit) {
                                // Registered once per composition of the Scaffold content and
                                // removed in onDispose, so the listener does not outlive the
                                // composition.
                                val listener = createGlobalLayoutListener(setKeyboardOpen)
                                view?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
                                onDispose {
                                    view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                                }
                            }
                            // All of these values come from the collectors above, so any view
                            // model change recomposes this content.
                            DisplayFormsContent(
                                padding = padding,
                                submissionsLoading = isSubmissionLoading,
                                formSubmittedState = formSubmittedState,
                                isNewWorkFlow = newWorkflow,
                                selectedTeam = selectedTeam,
                                deviceConnected = deviceConnected,
                                selectedForm = selectedForm,
                                submissionFormTitle = submissionFormTitle,
                                isKeyboardOpen = isKeyboardOpen,
                                jotFormData = jotFormData
                            )
                        }
                    }
                }
            }
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Insets are read from the activity decor view and may be null if the view is not attached
        // yet, which leaves navigationBarHeight null.
        val windowInsets =
            androidx.core.view.ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight =
            windowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom

        // Each submit event carries answers and an edit flag; missing answers are sent as an empty
        // map, and the answers are converted with this fragment's resources.
        jotFormViewModel.handleSubmitFormEventEvent.observe(
            viewLifecycleOwner,
            EventObserver { data ->
                val submissionData = data.answers?.let { it.getSubmissionData(resources) } ?: emptyMap()
                jotFormViewModel.submitForm(
                    submissionData,
                    data.editSubmission
                )
            }
        )

        // Runs in the fragment lifecycleScope; on each true value it finishes with the view
        // model's current selection values instead of Compose state.
        lifecycleScope.launch {
            jotFormViewModel.saveCompleted.collect {
                if (it) {
                    handleFinishAction(
                        isFormSelected = jotFormViewModel.selectedForm.value != null,
                        isNewWorkFlow = navigationArgs.isNewWorkflow,
                        displayFormSubmissions = jotFormViewModel.selectedFormTitle.value != null
                    )
                    // Resetting the flag afterwards keeps the same completion from running
                    // handleFinishAction a second time.
                    jotFormViewModel.resetSaveVariable()
                }
            }
        }
    }
}
