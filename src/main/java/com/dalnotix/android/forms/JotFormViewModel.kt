/*
 * Drives the workflow forms screens. It loads the user key and teams from the repository, streams
 * each assigned form's full details, and mirrors them into Room rows through FormDao. Server forms
 * in _userAssignedForms are merged with the selected team's local UserForm rows in
 * _userFormInstances to build the home lists, and a saved draft row overrides the server's
 * answers. The selected form's answers live in _formDetails; edits go through updateFormData,
 * which recalculates them and can save a draft. uploadMediaAndGetUrl uploads media and emits a
 * one-shot event, while submitForm sends the answers, updates the local row and refreshes.
 */
package com.dalnotix.android.forms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.JotFormViewModelInitializer
import com.dalnotix.android.forms.api.SubmissionsFilesData
import com.dalnotix.android.forms.api.UseFormSubmissionData
import com.dalnotix.android.forms.api.WorkflowsToggleOptions
import com.dalnotix.android.forms.room.FormDao
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.room.UserForm
import com.dalnotix.android.forms.utils.autoFillAnswers
import com.dalnotix.android.forms.utils.getConditionsList
import com.dalnotix.android.forms.utils.getFormWithAnswersFromJson
import com.dalnotix.android.forms.utils.getJsonString
import com.dalnotix.android.forms.utils.getSingleQuestion
import com.dalnotix.android.forms.utils.getSpreadSheetMapData
import com.dalnotix.android.forms.utils.getSubmissionUrlData
import com.dalnotix.android.forms.utils.getSubmissionsAnswersData
import com.dalnotix.android.forms.utils.getSubmittedFormsSummary
import com.dalnotix.android.forms.utils.getSummary
import com.dalnotix.android.forms.utils.updateCalculations
import com.dalnotix.android.forms.utils.updateCollapseState
import com.dalnotix.android.utils.OneShotValue
import app.firebase.FirebaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Factory builds instances through JotFormViewModelInitializer. userId scopes the form-row queries
 * here and is stored on every row this class inserts.
 */
class JotFormViewModel(
    internal val dao: FormDao,
    private val userName: String,
    internal val userId: String,
    private val firebaseManager: FirebaseManager,
    private val repository: JotFormRepository,
    internal val workFlowsLiveData: WorkFlowsLiveData,
) : ViewModel() {

    internal val _userAssignedFormsLoading = MutableStateFlow(false)
    val userAssignedFormsLoading = _userAssignedFormsLoading

    private val _submissionsLoading = MutableStateFlow(false)
    val submissionsLoading = _submissionsLoading

    /**
     * Null means idle. It is LOADING while media uploads, then LOADED or an error from the upload
     * or the submit. resetFailedState and resetFormSubmission set it back to null.
     */
    private val _formSubmissionState = MutableStateFlow<NetworkState?>(null)
    val formSubmissionState = _formSubmissionState

    /**
     * Stays null until getUserData succeeds. While it is null, refresh takes the initialize path,
     * and submitForm and getSpreadSheetData return without doing anything.
     */
    private val _userKey = MutableStateFlow<String?>(null)

    internal val _userAssignedForms = MutableStateFlow<List<FormSummary>>(emptyList())
    val userAssignedForms = _userAssignedForms

    /**
     * Maps form id to submissions. getFullDetails fills it and getFormSubmissionsData reads it. It
     * is a plain map, not a flow, so a change only shows when one of those methods runs.
     */
    internal val _allFormsSubmissionDetails = mutableMapOf<String, List<UseFormSubmissionData>>()

    private val _formSubmissionDetails = MutableStateFlow<List<FormSummary>>(emptyList())
    val formSubmissionDetails = _formSubmissionDetails

    internal val _selectedForm = MutableStateFlow<FormSummary?>(null)
    val selectedForm = _selectedForm

    /**
     * Starts from the stored selected team. As a StateFlow it hands this value to the init
     * collector at once, and setting the same id again emits nothing.
     */
    internal val _selectedTeam = MutableStateFlow(workFlowsLiveData.getSelectedTeam())
    val selectedTeam = _selectedTeam
    /**
     * Team ids enabled for workflows, or null before the LiveData has a value.
     */
    private val workFlowsTeams = workFlowsLiveData.map { it.teams }

    /**
     * Exposed as MutableLiveData, so updateToggleSelection writes through the public property.
     */
    private val _selectedToggleState = MutableLiveData(WorkflowsToggleOptions.ACTIVE)
    val selectedToggleState = _selectedToggleState

    /**
     * Parsed answers of the selected form, or null when no form is loaded.
     */
    private val _formDetails = MutableStateFlow<List<FormWithAnswers>?>(null)
    val workFlowsEnabled = workFlowsLiveData.map { it.enableWorkflows }
    /**
     * The selected team's local rows, with saved drafts first, set by loadUserActiveForms.
     */
    private val _userFormInstances = MutableStateFlow<List<UserForm>>(emptyList())

    private val _selectedFormTitle = MutableStateFlow<String?>(null)
    var selectedFormTitle = _selectedFormTitle

    private val _editSubmittedForm = MutableStateFlow(false)
    var editSubmittedForm = _editSubmittedForm

    private val _sheetCodeState = MutableStateFlow<NetworkState?>(null)
    val sheetCodeState = _sheetCodeState

    /**
     * Each successful upload posts a new OneShotValue holding the edit id and the answers with
     * their media URLs.
     */
    private val _submitFormEvent = MutableLiveData<OneShotValue<SubmissionsFilesData>>()
    val handleSubmitFormEventEvent: LiveData<OneShotValue<SubmissionsFilesData>> =
        _submitFormEvent

    internal val _saveCompleted = MutableStateFlow(false)
    val saveCompleted = _saveCompleted

    private var initialCallMade = false

    /**
     * Filters on the server's submission counts only, not on the local rows.
     */
    val submittedForms = userAssignedForms.map { forms -> forms.filter { it.submissionCount > 0 } }

    internal val _allTeams = MutableStateFlow<List<TeamsData>>(emptyList())
    /**
     * Each assigned form takes its type and database id from the local row with the same form id.
     * With no local row it is NEW, and its local count falls back to the server's submission
     * count. A saved (STARTED) row also gives its answers, progress and saved time.
     */
    val homeWorkFlowsList = combine(userAssignedForms, _userFormInstances) { a, b ->
        a.map { form ->
            val userForm = b.find { it.formId == form.formId }
            // b lists saved rows before new ones, so the find above picks the draft when one form
            // has both.
            val saved = userForm?.takeIf { it.formType == FormType.STARTED }?.getSummary()
            form.copy(
                formType = userForm?.formType ?: FormType.NEW,
                databaseId = userForm?.id,
                submissionCount = userForm?.submissionCount ?: form.submissionCount,
                formDetails = saved?.formDetails ?: form.formDetails,
                lastSaved = saved?.lastSaved ?: form.lastSaved,
                progressValue = saved?.progressValue ?: form.progressValue,
            )
        }
    }
    /**
     * True when some assigned form has no local row with a null submission id. Example: forms f1
     * and f2, f1's row has no submission id and f2's row has "s". Only f2 remains, so the result
     * is true. An empty assigned list gives false.
     */
    val newButtonEnabled = combine(_userFormInstances, userAssignedForms) { a, b ->
        val filteredForms = a.filter { it.submissionId == null }.map { it.formId }
        val list = b.filter { form -> form.formId !in filteredForms }
        list.isNotEmpty()
    }

    /**
     * Null while no form is selected, even if _formDetails still holds answers.
     */
    val formWithAnswers =
        combine(selectedForm, _formDetails) { a, b -> if (a == null) null else b }
    /**
     * Same merge as homeWorkFlowsList, kept as a separate flow.
     */
    val userActiveForms = combine(userAssignedForms, _userFormInstances) { a, b ->
        a.map { form ->
            val userForm = b.find { it.formId == form.formId }
            val saved = userForm?.takeIf { it.formType == FormType.STARTED }?.getSummary()
            form.copy(
                formType = userForm?.formType ?: FormType.NEW,
                databaseId = userForm?.id,
                submissionCount = userForm?.submissionCount ?: form.submissionCount,
                formDetails = saved?.formDetails ?: form.formDetails,
                lastSaved = saved?.lastSaved ?: form.lastSaved,
                progressValue = saved?.progressValue ?: form.progressValue,
            )
        }
    }
    /**
     * Stored teams whose ids are enabled. The init collector writes it, and refresh and
     * getFullDetails read it.
     */
    val userTeamsData = MutableStateFlow<List<TeamsData>>(emptyList())

    init {

        //get selected team
        viewModelScope.launch(Dispatchers.IO) {
            // Each team change replaces the DAO collectors with ones for that team and then
            // reloads server data.
            _selectedTeam.collect {
                // This also runs for the initial team, so the first load of rows and server data
                // starts here.
                loadUserActiveForms(it)
                refresh()
            }
        }

        //change in teams data
        viewModelScope.launch(Dispatchers.IO) {
            // Mirrors the teams table. updateTeamsDatabase writes that table, which re-runs the
            // user-teams filter below.
            dao.getAllTeams().collect {
                _allTeams.value = it
            }
        }

        //get user teams
        viewModelScope.launch(Dispatchers.IO) {
            // combine waits until both sources have emitted. After that, each change to the stored
            // teams or the enabled ids filters again and refreshes.
            _allTeams.combine(workFlowsTeams.asFlow()) { allTeams, userTeamIds ->
                userTeamIds?.let {
                    allTeams.filter { team ->
                        it.contains(team.id)
                    }
                } ?: emptyList()  //teams not found in db case ie. initial case
            }.collect {
                userTeamsData.value = it
                // Example: enabled ids t1 and t3 with stored teams t1 and t2 give just t1. The
                // first user fetch stores its teams, so this leads to a second refresh that uses
                // them.
                refresh()
            }
        }
    }

    /**
     * The key is fetched once, and later calls go straight to getFullDetails with userTeamsData.
     * An error is dropped and _userKey stays null, so the next refresh fetches again. The null
     * check runs before the launch, so each call made before the first response starts its own
     * fetch.
     */
    private fun initializeUserAndFormsData(adminKey: String) {
        if (_userKey.value == null) {
            viewModelScope.launch {
                val response = repository.getUserData(userName, adminKey)
                when (response) {
                    is FormResult.Error -> {

                    }

                    is FormResult.Success -> {
                        initialCallMade = true

                        _userKey.value = response.data.key

                        //team filter based on saved/selected team ids in preferences
                        val enabledTeams = workFlowsTeams.value ?: workFlowsLiveData.getValueFromPreferences().teams
                        // Example: enabled t1 with server teams t1 and t2 keeps only t1. That list
                        // is both stored and used for this first load, before userTeamsData is
                        // filled from the database.
                        val filteredTeams = response.data.teamsData.filter { enabledTeams.contains(it.id) }
                        updateTeamsDatabase(filteredTeams)

                        getFullDetails(filteredTeams)
                    }
                }
            }
        } else {
            getFullDetails(userTeamsData.value)
        }

    }

    /**
     * With no user key this does nothing. Each call launches its own collection of the repository
     * flow.
     */
    private fun getFullDetails(filteredTeams: List<TeamsData>) {
        val userKey = _userKey.value
        if (userKey != null) {
            viewModelScope.launch {
                //FULL details of forms
                val flow = repository.processUserTeamFormDetails(userKey, filteredTeams, firebaseManager, userId)
                // The flow emits one form at a time; the list grows with each of them.
                val forms = mutableListOf<FormSummary>()
                // Example: a load that emits A then B sets _userAssignedForms to [A] and then [A,
                // B], so forms from the previous load disappear at the first success. Error
                // results change no state.
                flow.collect { assignedFormData ->
                    when (assignedFormData) {
                        is FormResult.Error -> {

                        }

                        is FormResult.Success -> {
                            val formData = assignedFormData.data.formSummary
                            forms.add(formData)
                            _userAssignedForms.value = forms.toList()
                            // Entries from earlier refreshes stay, so forms missing from a later
                            // response still keep their old submissions.
                            _allFormsSubmissionDetails[formData.formId] = assignedFormData.data.formSubmissions
                            // The upserted row returns to _userFormInstances through the DAO
                            // collector.
                            updateDatabase(formData)
                        }
                    }
                }
            }
        }
    }

    private var userFormsJob: Job? = null

    /**
     * A null team leaves the current collector running. Otherwise the old job is cancelled first,
     * so rows from an earlier team stop arriving.
     */
    internal fun loadUserActiveForms(teamId: String?) {
        if (teamId != null) {
            userFormsJob?.cancel()
            userFormsJob = viewModelScope.launch(Dispatchers.IO) {
                // The saved (started) rows, then the new ones: a form with a draft shows as saved.
                dao.loadUserActiveForms(userId, FormType.NEW, teamId)
                    .combine(dao.loadUserSavedForms(userId, teamId)) { new, saved -> saved + new }
                    .distinctUntilChanged()
                    .collect {
                        // distinctUntilChanged above skips emissions of an equal list.
                        _userFormInstances.value = it // update user forms in a home screen
                    }
            }
        }
    }


    /**
     * Upserts the user's row for this form through insertUser. A new row starts as NEW with the
     * server's values. An existing row keeps its id, type and submission id and takes the server's
     * title, details, count and permission. It keeps its own calculations or team id when the
     * server sends an empty one.
     */
    internal fun updateDatabase(form: FormSummary) {
        viewModelScope.launch(Dispatchers.IO) {
            val existingForm = dao.getUserAssignedForm(userId, form.formId)
            if (existingForm == null) {
                val userForm = UserForm(
                    formId = form.formId,
                    userId = userId,
                    formTitle = form.title,
                    formDetails = form.formDetails,
                    formType = FormType.NEW,
                    calculations = form.calculationsConditions,
                    submissionCount = form.submissionCount,
                    submissionPermission = form.submissionPermission,
                    createdAt = form.createdAt,
                    teamId = form.teamId,
                )
                dao.insertUser(userForm = userForm)
            } else {
                val updatedForm = existingForm.copy(
                    formTitle = form.title,
                    formDetails = form.formDetails,
                    calculations = form.calculationsConditions.ifEmpty { existingForm.calculations },
                    submissionCount = form.submissionCount,
                    submissionPermission = form.submissionPermission,
                    teamId = form.teamId.ifEmpty { existingForm.teamId }
                )
                dao.insertUser(userForm = updatedForm)
            }
        }
    }

    /**
     * The selected form is read before the launch, so a reset right after a submit does not change
     * which row is updated. Example: count 2 becomes 3. If the form had no submission id, a second
     * read then stores the new id on the same row, and the count stays 3.
     */
    private fun updateSubmissionId(submissionId: String) {
        val formData = _selectedForm.value
        viewModelScope.launch(Dispatchers.IO) {
            if (formData != null) {
                val existingForm = dao.getUserAssignedForm(userId, formData.formId)
                if (existingForm != null) {
                    val updatedForm = existingForm.copy(
                        submissionCount = existingForm.submissionCount + 1,
                    )
                    dao.insertUser(userForm = updatedForm)
                }
            }
            if (formData != null && formData.submissionId == null) {
                val existingForm = dao.getUserAssignedForm(userId, formData.formId)
                if (existingForm != null) {
                    val updatedForm = existingForm.copy(
                        submissionId = submissionId,
                    )
                    dao.insertUser(userForm = updatedForm)
                }
            }
        }
    }

    /**
     * Writing here triggers the getAllTeams collector in init.
     */
    private fun updateTeamsDatabase(filteredTeams: List<TeamsData>) {
        viewModelScope.launch(Dispatchers.IO) {
            dao.insertTeams(filteredTeams) // store user teams
        }
    }

    /**
     * Needs a user key and a question matching qId in formData. Otherwise it returns without
     * touching _sheetCodeState.
     */
    fun getSpreadSheetData(qId: String, formData: List<FormWithAnswers>) {
        val question = formData.getSingleQuestion(qId)
        if (_userKey.value == null || question == null) return
        _sheetCodeState.value = NetworkState.LOADING
        viewModelScope.launch {
            // With no selected form, the lookup map is built with an empty form id.
            val formId = _selectedForm.value?.formId ?: ""
            val map = question.getSpreadSheetMapData(formId)
            val response = repository.getSpreadSheetData(map)
            when (response) {
                is FormResult.Error -> _sheetCodeState.value = NetworkState.error(response.message)
                is FormResult.Success -> {
                    if (response.data?.success == true) {
                        _sheetCodeState.value = NetworkState.LOADED
                        val updatedForm = autoFillAnswers(response.data.result, formData)
                        // storeData is false, so the autofilled answers are recalculated in
                        // initial-load mode and shown, but not saved as a draft.
                        updateFormData(updatedForm, false)
                    } else {
                        // A response without the success flag also counts as an error, with
                        // "error" when no message comes back.
                        _sheetCodeState.value = NetworkState.error(response.data?.message ?: "error")
                    }
                }
            }
        }
    }

    /**
     * The API key comes from preferences and is used only for the user fetch. Example: with no key
     * yet, or a key but no user teams, it takes the initialize path, which for a known key loads
     * with the current, possibly empty, teams. Submissions are republished only when both
     * arguments are given.
     */
    fun refresh(formSummary: FormSummary? = null, editSubmission: String? = null) {
        val enabled = workFlowsLiveData.getValueFromPreferences().apiKey
        if (_userKey.value != null && userTeamsData.value.isNotEmpty()) {
            getFullDetails(userTeamsData.value)
        } else {
            initializeUserAndFormsData(enabled)
        }
        if (formSummary != null && editSubmission != null) {
            // Reads the map as it is now; getFullDetails fills it later in its own coroutine.
            getFormSubmissionsData(formSummary)
        }
    }

    private fun getFormSubmissionsData(formData: FormSummary) {
        // A form with no entry gives an empty list.
        _formSubmissionDetails.value =
            _allFormsSubmissionDetails[formData.formId]?.let { it.getSubmittedFormsSummary(formData) }
                ?: emptyList()
        _selectedFormTitle.value = formData.title
    }


    fun resetCodeState() {
        _sheetCodeState.value = null
    }

    fun resetFailedState() {
        _formSubmissionState.value = null
    }

    fun resetFormSubmission() {
        _formSubmissionState.value = null
        // Clearing the selection first means shouldEditSubmittedForm then finds no form and leaves
        // _formDetails null.
        updatedSelectedForm(formSummary = null)
        shouldEditSubmittedForm(edit = false)
    }

    fun resetFormSubmissionsDetails() {
        _formSubmissionDetails.value = emptyList()
        _selectedFormTitle.value = null
        resetCodeState()
    }

    fun resetSaveVariable() {
        _saveCompleted.value = false
    }


    /**
     * Leaving edit mode reloads the answers from the selected form's stored JSON, which drops any
     * changes held in memory.
     */
    fun shouldEditSubmittedForm(edit: Boolean) {
        _editSubmittedForm.value = edit
        if (!edit) {
            _formDetails.value =
                _selectedForm.value?.formDetails?.let {
                    it.getFormWithAnswersFromJson()
                }
        }
    }

    /**
     * Needs a user key and a selected form; otherwise nothing happens and the submission state is
     * left as it is.
     */
    fun submitForm(answers: Map<String, String>, editSubmission: String?) {
        if (_userKey.value != null && _selectedForm.value?.formId != null) {
            viewModelScope.launch {
                val response = repository.submitFormData(
                    _selectedForm.value?.formId!!,
                    _userKey.value!!,
                    answers,
                    editSubmission,
                    _selectedForm.value?.teamId ?: "",
                    userId,
                    firebaseManager
                )
                when (response) {
                    is FormResult.Error -> {
                        _formSubmissionState.value = NetworkState.error(response.message)
                    }

                    is FormResult.Success -> {
                        _formSubmissionState.value = NetworkState.LOADED
                        // response.data is the new submission id.
                        updateSubmissionId(response.data)
                        // A form submitted from a saved draft loses that local row, so it is
                        // listed as new again.
                        deleteSubmissionForm(_selectedForm.value?.takeIf { it.formType == FormType.STARTED })
                        // Passing both arguments republishes this form's submissions list when an
                        // edit was submitted.
                        refresh(_selectedForm.value, editSubmission)  //get full details again
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no answers are loaded.
     */
    fun updateCollapseState(id: String, isExpanded: Boolean) {
        val currentState = _formDetails.value
        if (currentState != null) {
            _formDetails.value = currentState.updateCollapseState(id, isExpanded)
        }
    }

    /**
     * Needs a selected form. With storeData false, calculations run in initial-load mode. When
     * storing, the JSON is built here, and the write runs on IO after _formDetails has already
     * been set.
     */
    fun updateFormData(formData: List<FormWithAnswers>, storeData: Boolean, saveClicked: Boolean = false) {
        val form = _selectedForm.value
        val formId = form?.formId
        if (formId != null) {
            val submissionId = _selectedForm.value?.submissionId
            val databaseId = _selectedForm.value?.databaseId
            val formType = _selectedForm.value?.formType
            // Conditions are parsed from the form's calculationsConditions; a form without them
            // gives an empty list.
            val conditions = _selectedForm.value?.calculationsConditions?.let { it.getConditionsList() } ?: emptyList()

            val total = updateCalculations(formData, conditions, !storeData)    //update calculations, bool param for initial data loading or not

            if (storeData) {        //update caches
                val formJson = total.getJsonString()
                viewModelScope.launch(Dispatchers.IO) {
                    // Stored as a STARTED row, so the draft shows among the saved forms;
                    // saveClicked is signalled once the row is written.
                    saveFormData(databaseId, formType ?: FormType.NEW, formId, submissionId, formJson, conditions, saveClicked)
                }
            }
            _formDetails.value = total
        }
    }


    /**
     * Setting the flow makes the init collector reload rows and refresh. The id is also passed to
     * workFlowsLiveData.
     */
    fun updateSelectedTeam(team: TeamsData) {
        _selectedTeam.value = team.id
        workFlowsLiveData.updateSelectedTeam(team.id)
    }

    fun updateToggleSelection(state: Int) {
        // state is an index into WorkflowsToggleOptions entries, and an index outside them throws.
        selectedToggleState.value = WorkflowsToggleOptions.entries.toTypedArray()[state]
    }

    /**
     * A submission item clears the selection and shows that form's submissions. Any other form
     * becomes selected with its parsed answers. Null clears the selection, the answers and the
     * sheet state.
     */
    fun updatedSelectedForm(formSummary: FormSummary?, submissionItemSelected: Boolean = false) {
        if (formSummary != null) {
            if (submissionItemSelected) {
                _selectedForm.value = null    //reset selected form
                getFormSubmissionsData(formSummary)
            } else {
                _selectedForm.value = formSummary
                _formDetails.value = formSummary.formDetails.getFormWithAnswersFromJson()
            }
        } else {
            _selectedForm.value = null
            _formDetails.value = null
            resetCodeState()
        }
    }

    fun uploadMediaAndGetUrl(answers: List<FormWithAnswers>?, editSubmission: String?) {
        if (answers != null) {
            // The answers are saved as a draft and recalculated before the upload starts.
            updateFormData(answers, true)
        }

        viewModelScope.launch {
            _formSubmissionState.value = NetworkState.LOADING
            // Null answers give an empty upload list.
            val forms = answers?.let { it.getSubmissionUrlData() } ?: emptyList()
            val response = repository.uploadMediaAndGetUrl(firebaseManager, userId, forms)
            when (response) {
                is FormResult.Error -> {
                    _formSubmissionState.value = NetworkState.error(response.message)
                }

                is FormResult.Success -> {
                    // Success does not set LOADED here. The event carries the edit id and the
                    // answers with their URLs to the observer.
                    _submitFormEvent.value =
                        OneShotValue(
                            SubmissionsFilesData(
                                editSubmission,
                                answers.getSubmissionsAnswersData(response.data)
                            )
                        )
                }
            }
        }
    }

    companion object {

        /**
         * The initializer block builds the model through JotFormViewModelInitializer, giving it
         * the creation extras.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                JotFormViewModelInitializer(this)
            }
        }
    }
}
