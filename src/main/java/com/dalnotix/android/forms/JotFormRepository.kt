/*
 * Wraps the form service's REST calls, a spreadsheet endpoint, Firebase Storage uploads and a
 * Firestore document into suspend functions that return FormResult instead of throwing. Network
 * calls switch to ioDispatcher, and any exception becomes FormResult.Error carrying its message or
 * a fixed fallback. Sign-in runs in order: the user's API key is looked up with the admin key, and
 * that key then fetches the user's teams. Submitting a form records the new submission id under
 * users → userId → formId in Firestore. Reading submissions later returns only ids found both in
 * that record and in the service's list, and prunes ids the service no longer returns.
 */
package com.dalnotix.android.forms

import androidx.core.net.toUri
import com.google.firebase.firestore.SetOptions
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.forms.api.ConditionsData
import com.dalnotix.android.forms.api.FormData
import com.dalnotix.android.forms.api.FormFields
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import com.dalnotix.android.forms.api.JotFormApi
import com.dalnotix.android.forms.api.SpreadSheetResponse
import com.dalnotix.android.forms.api.SpreadSheetsApi
import com.dalnotix.android.forms.api.UseFormSubmissionData
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.api.UserKey
import com.dalnotix.android.forms.api.WorkflowsUserData
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.utils.generateUniqueFileName
import com.dalnotix.android.forms.utils.getAutomationId
import com.dalnotix.android.forms.utils.getFormList
import com.dalnotix.android.forms.utils.getSubmittedFormsFilters
import com.dalnotix.android.forms.utils.getTeamFormFilters
import com.dalnotix.android.forms.utils.getUserKey
import com.dalnotix.android.forms.utils.getWorkflowsFileStoragePath
import com.dalnotix.android.forms.utils.mergeData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import app.firebase.FirebaseManager
import java.util.Collections
import kotlin.coroutines.resume

/**
 * Holds no mutable state of its own, so every piece of user-specific context (API key, team,
 * Firebase manager, user id) is passed into each call.
 */
class JotFormRepository(
    private val jotFormApi: JotFormApi,
    private val spreadSheetsApi: SpreadSheetsApi,
    private val ioDispatcher: CoroutineDispatcher,
) : DalnotixRepository {

    /**
     * Asks the API for the keys of the given user, authorised by the admin key, and returns the
     * response content as is; getUserData picks the key to use from this list.
     */
    internal suspend fun getUserKeys(
        username: String,
        adminKey: String,
    ): FormResult<List<UserKey>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getUserData(
                        userName = username,
                        apiKey = adminKey,
                    ).content,
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get UserKey failed")
            }
        }

    /**
     * Fetches at most LIMIT (80) teams for the key; the content list is returned unchanged.
     */
    internal suspend fun getUserTeams(apiKey: String): FormResult<List<TeamsData>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(jotFormApi.getUserTeamsData(apiKey = apiKey, limit = LIMIT).content)
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get user teams failed")
            }
        }

    /**
     * Builds the team's form list from the API response with getFormList; a null content yields an
     * empty list rather than an error.
     */
    internal suspend fun getTeamForms(
        apiKey: String,
        teamId: String,
    ): FormResult<List<UserFormDetails>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getUserTeamFormsData(
                        teamId,
                        apiKey,
                        LIMIT,
                        teamId,
                        getTeamFormFilters(),
                    ).content?.getFormList() ?: emptyList(),
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get Form Details Failed")
            }
        }

    /**
     * The fetch object gets this coroutineScope as its scope, so any coroutine it starts there
     * must finish before this call returns, and a failure in one cancels the others.
     */
    internal suspend fun getTeamFormsDetails(
        apiKey: String,
        team: TeamsData,
        form: UserFormDetails,
        firebaseManager: FirebaseManager,
        userId: String,
    ): FormResult<FullFormDetails> = withContext(ioDispatcher) {
        coroutineScope {
            TeamFormDetailsFetch(form, team, this@JotFormRepository, apiKey, firebaseManager, userId).fetch(this)
        }
    }

    /**
     * Returns a cold flow: nothing is fetched until it is collected, and each collection runs the
     * block again with the collector, which does all emitting. No dispatcher switch happens here.
     */
    fun processUserTeamFormDetails(
        apiKey: String,
        teams: List<TeamsData>,
        firebaseManager: FirebaseManager,
        userId: String,
    ): Flow<FormResult<FullFormDetails>> = flow {
        TeamFormsFlowBlock(teams, this@JotFormRepository, apiKey, firebaseManager, userId)(this)
    }

    /**
     * Runs in two steps because the teams request needs the key found in the first one; each async
     * is awaited at once, so the steps never overlap.
     */
    suspend fun getUserData(
        username: String,
        adminKey: String,
    ): FormResult<WorkflowsUserData> =
        withContext(ioDispatcher) {
            try {
                val keyDeferred = async { getUserKeys(username, adminKey) }.await()
                if (keyDeferred is FormResult.Success) {
                    val userKey = getUserKey(keyDeferred.data)
                    // A key lookup that succeeds but yields a null or empty key is still reported
                    // as a failure, so a blank key never reaches getUserTeams.
                    if (userKey.isNullOrEmpty()) {
                        FormResult.Error("Get UserKey failed")
                    } else {
                        val userTeamsDeferred = async { getUserTeams(userKey) }.await()
                        if (userTeamsDeferred is FormResult.Success) {
                            // A null team list from a successful call becomes an empty list, so
                            // callers of a Success never see null teams.
                            FormResult.Success(
                                WorkflowsUserData(
                                    key = userKey,
                                    teamsData = userTeamsDeferred.data ?: emptyList(),
                                ),
                            )
                        } else {
                            FormResult.Error("Get user teams failed")
                        }
                    }
                } else {
                    FormResult.Error("Get UserKey failed")
                }
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get UserKey failed")
            }
        }

    /**
     * Returns the form's questions as a map; a null content gives an empty map, so "no questions"
     * and success look the same.
     */
    internal suspend fun getFormQuestions(
        formId: String,
        apiKey: String,
        teamId: String,
    ): FormResult<Map<String, FormData>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getFormQuestions(
                        formId = formId,
                        apiKey = apiKey,
                        teamId = teamId,
                    ).content ?: emptyMap(),
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get Form Details Failed")
            }
        }

    /**
     * Fetches the form's conditions for the given team; the content is passed on without a null
     * check.
     */
    internal suspend fun getFormConditions(
        formId: String,
        apiKey: String,
        teamId: String,
    ): FormResult<ConditionsData> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getFormConditions(
                        formId = formId,
                        apiKey = apiKey,
                        teamId = teamId,
                    ).content,
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get Form Conditions Failed")
            }
        }

    /**
     * Fetches the form's automation data, which submitFormData searches with getAutomationId for
     * the email alert to trigger.
     */
    private suspend fun getAutomationCodeData(
        apiKey: String,
        formId: String,
        teamId: String,
    ): FormResult<Map<String, FormFields>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getAutomationCode(
                        formID = formId,
                        apiKey = apiKey,
                        teamId = teamId,
                    ).content,
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Getting SpreadSheetData Failed")
            }
        }

    /**
     * Success means only that the call did not throw; the response is not read.
     */
    private suspend fun enrollForEmail(
        formId: String,
        apiKey: String,
        automationID: String,
        submissionId: String,
        teamId: String,
    ): FormResult<Boolean> =
        withContext(ioDispatcher) {
            try {
                jotFormApi.enrollForEmail(
                    formId,
                    automationID,
                    apiKey,
                    mapOf("details[submissionID]" to submissionId),
                    teamId,
                )
                FormResult.Success(true)
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Failed to enroll")
            }
        }

    /**
     * Applies the submitted-forms filter and caps the result at LIMIT; getFormSubmissions relies
     * on that cap to tell a full list from a truncated one.
     */
    internal suspend fun getFormSubmissionsDetails(
        formId: String,
        apiKey: String,
        teamId: String,
    ): FormResult<List<UseFormSubmissionData>> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(
                    jotFormApi.getFormSubmissionsDetails(
                        formId = formId,
                        apiKey = apiKey,
                        filter = getSubmittedFormsFilters(),
                        limit = LIMIT,
                        teamId = teamId,
                    ).content ?: emptyList(),
                )
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Get User Form Details failed")
            }
        }

    /**
     * Uploads each local URI string to a fresh unique path under the user's workflows storage
     * folder and maps the original string to its download URL.
     */
    suspend fun uploadMediaAndGetUrl(
        firebaseManager: FirebaseManager,
        userId: String,
        uriList: List<String>,
    ): FormResult<Map<String, String>> =
        withContext(ioDispatcher) {
            try {
                // Filled concurrently by the upload tasks below
                val uriMap = Collections.synchronizedMap(mutableMapOf<String, String>())
                // An empty input returns an empty map without touching storage.
                if (uriList.isEmpty()) return@withContext FormResult.Success(uriMap)
                val uploadTasks = uriList.map { fileString ->
                    val uri = fileString.toUri()
                    // Paths are built before the async blocks, so each upload has its own name
                    // fixed on the calling coroutine.
                    val ref = getWorkflowsFileStoragePath(userId, generateUniqueFileName())
                    val storageRef = firebaseManager.workflowsRef?.child(ref)
                    // All uploads run concurrently within the withContext scope; if workflowsRef
                    // is null, storageRef is null and the block does nothing.
                    async {
                        storageRef
                            ?.putFile(uri)
                            ?.await()
                        val downloadUrl = storageRef
                            ?.downloadUrl
                            ?.await()
                        // An entry is added only when a download URL came back, so the result can
                        // have fewer keys than uriList, e.g. 3 URIs with one missing URL give 2
                        // entries.
                        uriMap[fileString] = (downloadUrl ?: return@async).toString()
                    }
                }
                // Waits for every upload before the map is returned.
                uploadTasks.awaitAll()
                FormResult.Success(uriMap)
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Uploading Failed")
            }
        }

    /**
     * Sends the given map as the request fields and returns the whole response.
     */
    suspend fun getSpreadSheetData(sheetBody: Map<String, String>): FormResult<SpreadSheetResponse> =
        withContext(ioDispatcher) {
            try {
                FormResult.Success(spreadSheetsApi.getSpreadSheetData(fields = sheetBody))
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Getting SpreadSheetData Failed")
            }
        }

    /**
     * Sends the answers either as a new submission or as an edit of an existing one, and yields
     * the submission id from the response.
     */
    private suspend fun submitForm(
        formId: String,
        apiKey: String,
        fields: Map<String, String?>,
        editSubmission: String?,
        teamId: String,
    ): FormResult<String> =
        withContext(ioDispatcher) {
            try {
                // A null value is sent as an empty field.
                val body = fields.mapValues { it.value.orEmpty() }
                // For an edit, the request goes by the submission id and formId is not sent.
                val response = if (editSubmission == null) {
                    jotFormApi.submitFormData(formId, apiKey, body, teamId)
                } else {
                    jotFormApi.reSubmitFormData(editSubmission, apiKey, body, teamId)
                }
                // A response without a submission id counts as a failure even if the call itself
                // succeeded.
                val id = response.content?.submissionID
                when {
                    id == null -> FormResult.Error("Failed to submit")
                    else -> FormResult.Success(id)
                }
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Failed to submit")
            }
        }

    /**
     * The steps run in a fixed order: submit, record the id in Firestore, look up the automation,
     * then enroll the new submission for email. Only the submit result is returned.
     */
    suspend fun submitFormData(
        formId: String,
        apiKey: String,
        fields: Map<String, String?>,
        editSubmission: String?,
        teamId: String,
        userId: String,
        firebaseManager: FirebaseManager,
    ): FormResult<String> =
        withContext(ioDispatcher) {
            try {
                coroutineScope {
                    val result = submitForm(formId, apiKey, fields, editSubmission, teamId)
                    if (result is FormResult.Success) {
                        // Adds the id (flag true); the Firestore transaction is started but not
                        // awaited, so a failed write does not change the result.
                        updateSubmissionToFirebase(firebaseManager, userId, formId, listOf(result.data), true)
                        // The form's email alert automation, when it has one, is run for the
                        // submission; a failed lookup only means no alert.
                        val automationResult = getAutomationCodeData(apiKey, formId, teamId)
                        (automationResult as? FormResult.Success)?.data?.getAutomationId()?.let {
                            // The enrollment result is ignored, so a failed email setup still
                            // returns the submission id.
                            enrollForEmail(formId, apiKey, it, result.data, teamId)
                        }
                    }
                    result
                }
            } catch (e: Exception) {
                FormResult.Error(e.message ?: "Submission Failed")
            }
        }

    /**
     * Returns the JotForm submissions whose ids are stored in Firestore for this user and form,
     * and removes ids from Firestore that JotForm no longer returns.
     */
    suspend fun getFormSubmissions(
        formId: String,
        apiKey: String,
        teamId: String,
        firebaseManager: FirebaseManager,
        userId: String,
    ): FormResult<List<UseFormSubmissionData>> = withContext(ioDispatcher) {
        // Used both when either fetch fails and when an exception carries no message.
        val errorMessage = "Get submissions failed"
        try {
            // The two fetches run one after the other, because each async is awaited before the
            // next is started.
            val newFormSubmissions = async {
                getFormSubmissionsDetails(formId, apiKey, teamId)
            }.await()
            val existingFormSubmissions = async {
                getFirebaseSubmissionData(firebaseManager, userId, formId)
            }.await()
            // Both sources must succeed; one failure makes the whole result an error.
            if (newFormSubmissions is FormResult.Success && existingFormSubmissions is FormResult.Success) {
                // Keeps only fetched submissions whose id is stored for this user and form.
                // Example: fetched ids [a, b] and stored [b, c] return [b], and c is the stale id.
                newFormSubmissions.data.filter { userFormSubmission ->
                    existingFormSubmissions.data.any { it == userFormSubmission.id }
                }.let { filteredForms ->
                    val nonExistentFirebaseData = existingFormSubmissions.data.filter { firebaseForm ->
                        newFormSubmissions.data.none { it.id == firebaseForm }
                    }
                    // Firestore is written only when at least one stale id exists and the fetched
                    // list is shorter than LIMIT, so no submission was cut off. The write is
                    // not awaited, so the result can be returned before it lands.
                    if (nonExistentFirebaseData.isNotEmpty() && newFormSubmissions.data.size < LIMIT) {
                        updateSubmissionToFirebase(
                            firebaseManager,
                            userId,
                            formId,
                            nonExistentFirebaseData,
                            false,
                        )
                    }
                    FormResult.Success(filteredForms)
                }
            } else {
                FormResult.Error(errorMessage)
            }
        } catch (e: Exception) {
            FormResult.Error(e.message ?: errorMessage)
        }
    }

    /**
     * Bridges the Firestore get() callback to a suspend call: the map stored at users → userId →
     * formId has its lists flattened into one id list. Example: {x: [1], y: [2, 3]} gives [1, 2,
     * 3].
     */
    internal suspend fun getFirebaseSubmissionData(
        firebaseManager: FirebaseManager,
        userId: String,
        formId: String,
    ): FormResult<List<String>> = suspendCancellableCoroutine { continuation ->
        firebaseManager.workflowDocument?.get()?.addOnSuccessListener { snapshot ->
            val users = snapshot.get(USERS) as? Map<String, Map<String, Map<String, List<String>>>>
            // A missing field, user or form gives an empty list, not an error.
            val submissionIds = users?.get(userId)?.get(formId)?.values?.flatten().orEmpty()
            continuation.resume(FormResult.Success(submissionIds))
        }?.addOnFailureListener { exception ->
            continuation.resume(FormResult.Error(exception.message ?: "Get submissions failed"))
        } ?: continuation.resume(FormResult.Error("Document does not exist"))
    }

    /**
     * Reads the users map, merges the ids in with mergeData (adding when shouldAddData is true,
     * otherwise removing), and writes it back inside one transaction. The returned Task is not
     * awaited, and nothing happens when workflowDocument is null.
     */
    private fun updateSubmissionToFirebase(
        firebaseManager: FirebaseManager,
        userId: String,
        formId: String,
        submissionIds: List<String>,
        shouldAddData: Boolean,
    ) {
        firebaseManager.workflowDocument?.let { documentReference ->
            firebaseManager.firestore.runTransaction { transaction ->
                val snapshot = transaction.get(documentReference)
                // A users field of another type is treated like a missing one, so the merge starts
                // from an empty map.
                val users = try {
                    snapshot.get(USERS) as? Map<String, Map<String, Map<String, List<String>>>>
                } catch (e: ClassCastException) {
                    null
                } ?: emptyMap()
                val newUsersData = mergeData(
                    users,
                    userId,
                    formId,
                    submissionIds,
                    shouldAddData,
                )
                // With SetOptions.merge(), fields other than users in the document are left as
                // they are.
                transaction.set(documentReference, mapOf(USERS to newUsersData), SetOptions.merge())
                // The merged map is the transaction's result value.
                newUsersData
            }
        }
    }
}

/**
 * Page size for the team, team-form and submission requests; getFormSubmissions only prunes stale
 * ids when fewer than this many submissions came back.
 */
private const val LIMIT = 80
/**
 * Name of the Firestore field holding the users → form → submission-id map.
 */
private const val USERS = "users"
