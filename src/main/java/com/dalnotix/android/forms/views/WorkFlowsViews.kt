/*
 * Builds the Compose screens for browsing and filling in workflow forms. DisplayWorkflowData is
 * the entry point: with no selected form it shows DisplayFormsList, and with one it shows
 * DisplayFormDetails. The list side wraps everything in pull-to-refresh and chooses between a
 * new-form picker, a per-form submissions list, or a toggle between active forms and submitted
 * summaries. The caller owns nearly all state and passes it in as values and callbacks. The only
 * local state is the picker's selected position and the Edit/Cancel label in the app bar.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ToggleButtons
import com.dalnotix.android.axis.learning.fragments.views.StepActionButton
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.forms.api.ActiveFormsListItem
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.WorkflowsToggleOptions
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.utils.getFormattedDate
import com.dalnotix.android.forms.utils.submitButtonEnable
import com.dalnotix.android.forms.utils.submitButtonEnableForResubmission
import com.dalnotix.android.forms.utils.getDateForHomeScreen
import com.dalnotix.android.forms.utils.getProgressValues
import com.dalnotix.android.withShadow
import theme.Dimensions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ActiveFormListItem(
    forms: List<ActiveFormsListItem>,
    onItemSelected: (FormSummary) -> Unit
) {
    // Adds one lazy item per form, in list order. Each item's content lambda is produced by
    // calling ActiveFormListItemContent with the form and the selection callback.
    LazyColumn {
        forms.forEach { form ->
            item(content = ActiveFormListItemContent(form, onItemSelected))
        }
    }
}

@Composable
fun SubmissionSummaryItems(
    forms: List<FormSummary>,
    onItemSelected: (FormSummary) -> Unit
) {
    LazyColumn {
        // Each summary becomes its own lazy item, with content built by
        // SubmissionSummaryItemContent. The list that map returns is discarded; only the item
        // calls matter.
        forms.map {
            item(content = SubmissionSummaryItemContent(it, onItemSelected))
        }
        // When forms is empty, a single item with an empty Text is added, so the lazy column still
        // holds one item.
        if (forms.isEmpty()) {
            item {
                Text(text = "")
            }
        }
    }
}

@Composable
fun SubmittedFormSummaryItem(
    item: FormSummary, onClick: (FormSummary) -> Unit
) {
    // The plural form is picked by submissionCount, and the same count is passed as the format
    // argument. For example, 1 selects the singular text and 3 the plural, both with the number
    // filled in.
    val submissionCount =
        LocalContext.current.resources.getQuantityString(
            R.plurals.submissions_count,
            item.submissionCount,
            item.submissionCount
        )

    // Padding is applied before clickable, so the 16dp bottom gap lies outside the touch area. A
    // tap anywhere else in the row passes this item back to the caller.
    Column(modifier = Modifier
        .padding(bottom = 16.dp)
        .clickable {
            onClick(item)
        }) {
        Text(
            text = item.title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            color = colorResource(id = R.color.neutral_900),
            lineHeight = 21.sp,
            style = MaterialTheme.typography.bodyLarge
        )
        Row(modifier = Modifier.padding(top = 16.dp)) {
            // If getFormattedDate returns null, an empty string is substituted, so the label still
            // renders without a date. The 1f weight lets this text take the leftover width, which
            // pushes the count against the end edge.
            Text(
                text = stringResource(
                    id = R.string.assigned,
                    getFormattedDate(item.createdAt) ?: ""
                ),
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .weight(1f),
                color = colorResource(id = R.color.neutral_600)
            )
            Text(
                text = submissionCount,
                modifier = Modifier.padding(end = 16.dp),
                color = colorResource(id = R.color.neutral_600)
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(top = 16.dp),
            color = colorResource(id = R.color.neutral_300)
        )
    }
}

@Composable
fun SubmittedFormItem(
    item: FormSummary, onClick: (FormSummary) -> Unit
) {
    Column(modifier = Modifier
        .padding(bottom = 16.dp)
        .clickable {
            onClick(item)
        }) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This is formatted from lastSubmission rather than createdAt, so the row shows when
            // the form was last submitted. A null result falls back to an empty date in the label
            // below.
            val lastSubmission = getFormattedDate(item.lastSubmission)
            Text(
                text = stringResource(
                    id = R.string.submitted_time, lastSubmission ?: ""
                ),
                modifier = Modifier.weight(1f),
                color = colorResource(id = R.color.neutral_900),
                lineHeight = 21.sp,
                style = MaterialTheme.typography.bodyLarge
            )
            // The title takes the leftover width through its weight, so the progress view stays at
            // the row's end at its own size.
            DisplayProgressView(item.progressValue)
        }
        Divider(
            modifier = Modifier.padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp
            ), color = colorResource(id = R.color.neutral_300)
        )
    }
}

@Composable
fun SubmittedFormListItems(forms: List<FormSummary>, onItemSelected: (FormSummary) -> Unit) {
    LazyColumn {
        // Unlike SubmissionSummaryItems, each row is composed inline with SubmittedFormItem
        // instead of a prebuilt content lambda.
        forms.map {
            item {
                SubmittedFormItem(it, onItemSelected)
            }
        }
        // An empty list again yields one placeholder item holding an empty Text.
        if (forms.isEmpty()) {
            item {
                Text(text = "")
            }
        }
    }
}

@Composable
fun FormItem(
    item: FormSummary,
    onClick: (FormSummary) -> Unit
) {
    val context = LocalContext.current
    Column(modifier = Modifier
        .padding(bottom = 16.dp)
        .clickable {
            onClick(item)
        }) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item.title,
                modifier = Modifier.weight(1f),
                color = colorResource(id = R.color.neutral_900),
                lineHeight = 21.sp,
                style = MaterialTheme.typography.bodyLarge
            )
            DisplayProgressView(item.progressValue)
        }
        // The date line appears only when getDateForHomeScreen returns a non-null string.
        // Otherwise the divider follows the title row directly, with no 8dp gap.
        item.getDateForHomeScreen(context.resources
        )?.let {
            Text(
                text = it,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = colorResource(id = R.color.neutral_600)
                )
            )
        }
        Divider(
            modifier = Modifier.padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp
            ), color = colorResource(id = R.color.neutral_300)
        )
    }
}

@Composable
fun NewFormItem(
    item: FormSummary,
    selected: Boolean,
    onClick: (FormSummary) -> Unit
) {
    // Tapping a row only reports it through onClick. Whether it shows as selected is decided
    // entirely by the selected parameter from the parent.
    Column(modifier = Modifier
        .padding(bottom = 16.dp)
        .clickable {
            onClick(item)
        }) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The weighted title column fills the width left over after the check icon. Its end
            // padding keeps long titles from touching the icon.
            Column(
                modifier = Modifier
                    .padding(end = 16.dp)
                    .weight(1f)
            ) {
                Text(
                    text = item.title,
                    color = colorResource(id = R.color.neutral_900),
                    lineHeight = 21.sp,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // The check mark is drawn only for the selected row, so at most one row shows it when
            // the parent passes a single position.
            if (selected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = colorResource(id = R.color.theme_color_primary)
                )
            }
        }
        Divider(
            modifier = Modifier.padding(
                start = 16.dp,
                top = 8.dp,
                end = 16.dp
            ), color = colorResource(id = R.color.neutral_300)
        )
    }
}

@Composable
fun NewFormsListView(
    formsList: List<FormSummary>,
    onItemSelected: (FormSummary) -> Unit,
    teams: List<TeamsData>,
    selectedTeam: String,
    onTeamsOptionClicked: () -> Unit,
) {
    val isLargeScreen = Dimensions.isLargeScreen
    // The saved position is keyed on formsList. When a different list arrives, it resets to -1,
    // meaning no selection. It also survives configuration changes while the list stays the same.
    var selectedIndex by rememberSaveable(formsList) { mutableIntStateOf(-1) }
    Column(modifier = Modifier.padding(top = 8.dp)) {
        TeamsFilterView(
            selectedItem = selectedTeam, teamsList = teams, onClick = onTeamsOptionClicked
        )
        // The weight makes the list fill the space between the team filter and the start button,
        // so the button stays at the bottom.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
        ) {
            // All forms are composed inside a single lazy item, so every row is built at once
            // rather than on demand.
            item {
                // indexOf returns the first equal element. If formsList holds two equal forms,
                // tapping the second stores the first one's position, and both rows then show the
                // check mark.
                formsList.forEach { form ->
                    NewFormItem(
                        item = form, selected = selectedIndex == formsList.indexOf(form),
                        onClick = {
                            selectedIndex = formsList.indexOf(it)
                        }
                    )
                }
            }
        }
        // The first argument is true only once a row has been tapped and its position is still
        // within formsList. The click lambda reads formsList at tap time, using the saved position.
        WorkFlowsActionButton(
            selectedIndex in formsList.indices,
            isLargeScreen,
            R.string.workflows_start
        ) {
            onItemSelected(formsList[selectedIndex])
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkflowsAppbar(
    isEditableForm: Boolean,
    isFormSelected: Boolean,
    isNewWorkFlow: Boolean,
    title: String?,
    onEditClicked: () -> Unit,
    onCancelClicked: () -> Unit,
    backNavigation: () -> Unit,
    showSave: Boolean,
    onSaveClicked: () -> Unit
) {
    // The passed title is used only when it is non-null and no form is selected. For example,
    // title "Site check" with isFormSelected true still shows the generic workflows string.
    val toolbarTitle = if (title != null && !isFormSelected) title
    else stringResource(R.string.workflows)
    TopAppBar(
        title = {
            Text(
                text = toolbarTitle,
                color = colorResource(id = R.color.neutral_900),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        modifier = Modifier.withShadow(),
        navigationIcon = {
            IconButton(onClick = {
                backNavigation()
            }) {
                // New workflows get a Close icon and other screens a back arrow. Both call
                // backNavigation.
                Icon(
                    imageVector = if (isNewWorkFlow) Icons.Default.Close else Icons.Default.ArrowBack,
                    contentDescription = null
                )
            }
        }, actions = {
            DisplayActionButtons(
                isEditableForm, onEditClicked, onCancelClicked, showSave, onSaveClicked
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
    )
}

@Composable
fun DisplayActionButtons(
    isEditableForm: Boolean,
    onEditClicked: () -> Unit,
    onCancelClicked: () -> Unit,
    showSave: Boolean,
    onSaveClicked: () -> Unit
) {
    // Editable forms get the Edit/Cancel toggle. Otherwise only the optional Save button can
    // appear.
    if (isEditableForm) {
        val editString = stringResource(id = R.string.note_editor_edit)
        val cancelString = stringResource(id = R.string.cancel)
        // The label itself is the toggle state. It starts as the edit string and is saved across
        // recomposition and configuration changes, but it resets to the edit string if this branch
        // leaves and re-enters composition.
        var buttonText by rememberSaveable {
            mutableStateOf(editString)
        }
        // One click while showing Edit calls onEditClicked and switches to Cancel. The next click
        // calls onCancelClicked and switches back, so the callbacks always alternate, starting
        // with edit.
        TextButton(onClick = {
            if (buttonText == editString) {
                onEditClicked()
                buttonText = cancelString
            } else {
                onCancelClicked()
                buttonText = editString
            }
        }) {
            Text(text = buttonText)
        }
    } else {
        // Save appears only when the form is not in edit/cancel mode and showSave is true.
        if (showSave) {
            TextButton(onClick = { onSaveClicked() }) {
                Text(text = stringResource(id = R.string.save))
            }
        }
    }
}

@Composable
fun DisplayFormDetails(
    deviceConnected: Boolean,
    jotFormData: List<FormWithAnswers>?,
    editSubmittedForm: Boolean,
    onCollapseClicked: (String, Boolean) -> Unit,
    addAnswer: (List<FormWithAnswers>, Boolean) -> Unit,
    selectedForm: FormSummary,
    onWidgetClicked: (String, List<FormWithAnswers>) -> Unit,
    sheetCodeState: NetworkState?,
    resetCodeState: () -> Unit,
    onFormSubmission: (List<FormWithAnswers>?, String?) -> Unit,
    isKeyboardOpen: Boolean
) {
    val isLargeScreen = Dimensions.isLargeScreen
    // Progress is recomputed only when a different jotFormData instance is passed in.
    // getProgressValues is called on the nullable list, so a null list also produces a value.
    val progressValue by remember(jotFormData) {
        derivedStateOf { jotFormData.getProgressValues() }
    }
    // Only forms whose type is SUBMITTED count as already submitted. Every other type is treated
    // as fillable.
    val isSubmittedForm =
        selectedForm.formType == FormType.SUBMITTED
    Column(
        modifier = Modifier
            .background(color = colorResource(id = R.color.white))
    ) {
        DisplayFormProgressView(progressValue, selectedForm.title)
        // The weight gives the lazy list all the height between the progress header and the submit
        // button. All form content sits in one item built by DisplayFormDetailsContent.
        LazyColumn(modifier = Modifier.weight(1f)) {
            item(
                content = DisplayFormDetailsContent(
                    isSubmittedForm, editSubmittedForm, jotFormData, selectedForm, onCollapseClicked, addAnswer,
                    deviceConnected, onWidgetClicked, sheetCodeState, resetCodeState
                )
            )
        }
        // The submit button is shown for unsubmitted forms, or for submitted forms while they are
        // being edited, and is hidden whenever the keyboard is open.
        if ((!isSubmittedForm || editSubmittedForm) && !isKeyboardOpen) {
            // The submission id is passed along only while editing a submitted form. For a first
            // submission, onFormSubmission receives null here.
            val editSubmission = if (editSubmittedForm) selectedForm.submissionId else null
            // The two modes treat missing data differently. When editing, null data disables
            // submit. For a new form, null data leaves submit enabled, and it is disabled only
            // when data exists and submitButtonEnable returns false. Example: a new form with null
            // data gives disableSubmit false.
            val disableSubmit = if (editSubmittedForm)
                (jotFormData == null || !jotFormData.submitButtonEnableForResubmission(selectedForm.formDetails
                ))
            else jotFormData != null && !jotFormData.submitButtonEnable()
            // The label switches to the offline text when the device is disconnected. The text
            // color turns gray when submit is disabled or the device is offline, even if the
            // button itself is enabled.
            StepActionButton(
                disableSubmit,
                !isLargeScreen,
                if (deviceConnected) R.string.submit else R.string.submit_offline,
                R.color.action_800,
                if (disableSubmit || !deviceConnected) R.color.light_gray_35 else R.color.white
            ) { onFormSubmission(jotFormData, editSubmission) }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DisplayFormsList(
    isNewWorkFlow: Boolean,
    assignedForms: List<FormSummary>,
    activeForms: List<ActiveFormsListItem>,
    submittedForms: List<FormSummary>,
    onFormSelected: (FormSummary, Boolean) -> Unit,
    selectedIndex: Int,
    onToggleStateChange: (Int) -> Unit,
    onRefresh: (FormSummary?, String?) -> Unit,
    refreshing: Boolean,
    formSubmissionsDetails: List<FormSummary>,
    displayFormSubmissions: Boolean,
    teams: List<TeamsData>,
    selectedTeam: String,
    onTeamsOptionClicked: () -> Unit,
) {
    // The refresh coroutine runs in a scope tied to this composable's lifetime. The refresh always
    // asks for a full reload, with no form or submission id.
    val refreshScope = rememberCoroutineScope()
    fun refresh() = refreshScope.launch {
        onRefresh(null, null)
    }

    // The pull state tracks the caller's refreshing flag. A pull gesture triggers the local
    // refresh function instead of calling onRefresh directly.
    val pullRefreshState = rememberPullRefreshState(refreshing, ::refresh)
    Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
        Column {
            // New workflows always show the assigned-forms picker. Otherwise,
            // displayFormSubmissions chooses between one form's submission list and the
            // active/submitted toggle.
            if (!isNewWorkFlow) {
                if (!displayFormSubmissions) {
                    DisplayFormsToggleList(
                        selectedIndex,
                        onToggleStateChange,
                        activeForms,
                        onFormSelected,
                        submittedForms,
                        teams,
                        selectedTeam,
                        onTeamsOptionClicked
                    )
                } else {
                    // Rows in the submissions list report false as the second argument, the same
                    // as active and new forms.
                    SubmittedFormListItems(
                        forms = formSubmissionsDetails
                    ) { onFormSelected(it, false) }
                }
            } else {
                NewFormsListView(
                    assignedForms,
                    onItemSelected = { onFormSelected(it, false) },
                    teams,
                    selectedTeam,
                    onTeamsOptionClicked
                )
            }
        }
        // The indicator is declared after the Column inside the Box, so it draws above the list,
        // centered at the top.
        PullRefreshIndicator(refreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
    }
}

@Composable
fun DisplayFormsToggleList(
    selectedIndex: Int,
    onToggleStateChange: (Int) -> Unit,
    activeForms: List<ActiveFormsListItem>,
    onFormSelected: (FormSummary, Boolean) -> Unit,
    submittedForms: List<FormSummary>,
    teams: List<TeamsData>,
    selectedTeam: String,
    onTeamsOptionClicked: () -> Unit,
) {
    // The toggle labels come from a string array resource. The selected index and change callback
    // are passed straight through, so the caller controls which segment is active.
    ToggleButtons(
        Modifier
            .fillMaxWidth()
            .padding(
                start = Dimensions.horizontalPadding,
                top = 34.dp,
                end = Dimensions.horizontalPadding,
                bottom = 16.dp
            ),
        R.array.workflow_toggle_values,
        selectedIndex,
        onToggleStateChange
    )
    TeamsFilterView(selectedTeam, teams, onTeamsOptionClicked)
    // Index 0 shows active forms, and every other index shows submitted summaries. Only rows from
    // the submitted summaries pass true to onFormSelected.
    if (selectedIndex == 0) {
        ActiveFormListItem(
            forms = activeForms,
            onItemSelected = { onFormSelected(it, false) }
        )
    } else {
        SubmissionSummaryItems(forms = submittedForms) { onFormSelected(it, true) }
    }
}

@Composable
fun DisplayWorkflowData(
    padding: PaddingValues,
    deviceConnected: Boolean,
    selectedForm: FormSummary?,
    isNewWorkFlow: Boolean,
    assignedForms: List<FormSummary>,
    activeForms: List<ActiveFormsListItem>,
    submittedForms: List<FormSummary>,
    toggleSelection: WorkflowsToggleOptions,
    jotFormData: List<FormWithAnswers>?,
    onFormSelected: (FormSummary, Boolean) -> Unit,
    onToggleStateChange: (Int) -> Unit,
    onCollapseClicked: (String, Boolean) -> Unit,
    addAnswer: (List<FormWithAnswers>, Boolean) -> Unit,
    onRefresh: (FormSummary?, String?) -> Unit,
    refreshing: Boolean,
    formSubmissionsDetails: List<FormSummary>,
    displayFormSubmissions: Boolean,
    editSubmittedForm: Boolean,
    onWidgetClicked: (String, List<FormWithAnswers>) -> Unit,
    sheetCodeState: NetworkState?,
    resetCodeState: () -> Unit,
    onFormSubmission: (List<FormWithAnswers>?, String?) -> Unit,
    isKeyboardOpen: Boolean,
    teams: List<TeamsData>,
    selectedTeam: String,
    onTeamsOptionClicked: () -> Unit,
) {
    // Padding from the caller is applied before fillMaxSize, so the content fills the space left
    // inside that padding.
    Column(
        modifier = Modifier
            .background(color = Color.Transparent)
            .padding(padding)
            .fillMaxSize()
            .background(color = Color.Transparent)
    ) {
        // A null selectedForm shows the lists. Any selected form switches the whole area to its
        // details, so the lists and details never appear together.
        if (selectedForm == null) {
            // The no-internet banner is only considered for the SUBMITTED toggle.
            // DisplayNoInternetBannerContent receives the connection flag to decide what it shows.
            if (toggleSelection == WorkflowsToggleOptions.SUBMITTED) {
                DisplayNoInternetBannerContent(deviceConnected)
            }
            // The toggle index is the enum constant's ordinal. Whichever WorkflowsToggleOptions
            // constant has ordinal 0 shows active forms, and any later constant shows submitted
            // summaries, so reordering the enum changes which list appears.
            DisplayFormsList(
                isNewWorkFlow = isNewWorkFlow,
                assignedForms = assignedForms,
                activeForms = activeForms,
                submittedForms,
                onFormSelected = onFormSelected,
                selectedIndex = toggleSelection.ordinal,
                onToggleStateChange = onToggleStateChange,
                onRefresh = onRefresh,
                refreshing = refreshing,
                formSubmissionsDetails = formSubmissionsDetails,
                displayFormSubmissions = displayFormSubmissions,
                teams,
                selectedTeam,
                onTeamsOptionClicked,
            )
        } else {
            // jotFormData and the edit flag go only to the details view. The list-related
            // parameters are not used on this branch.
            DisplayFormDetails(
                deviceConnected,
                jotFormData,
                editSubmittedForm,
                onCollapseClicked,
                addAnswer,
                selectedForm,
                onWidgetClicked,
                sheetCodeState,
                resetCodeState,
                onFormSubmission,
                isKeyboardOpen = isKeyboardOpen
            )
        }
    }
}
