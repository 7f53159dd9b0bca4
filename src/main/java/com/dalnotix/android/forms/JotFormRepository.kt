package com.dalnotix.android.forms

import androidx.core.net.toUri

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.utils.generateUniqueFileName
import com.dalnotix.android.forms.utils.getAutomationId
import com.dalnotix.android.forms.utils.getWorkflowsFileStoragePath

import app.alnelor.AlneLorManager

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

private const val EMAIL_ALERT_BODY = "details[submissionID]"
private const val LIMIT = 80
const val USERS = "users"
const val SUBMISSIONS = "submissions"

class JotFormRepository(
    private val jotFormServiceProvider: JotFormServiceProvider
) {

    private val jotFormApi = jotFormServiceProvider.provideJotFormApi()

    suspend fun enrollForEmail(
        formId: String,
        apiKey: String,
        automationId: String,
        submissionId: String,
        teamId: String
    ): FormResult<Unit?> = try {
        jotFormApi.enrollForEmails(
            formId = formId,
            apiKey = apiKey,
            automationId = automationId,
            fields = mapOf(EMAIL_ALERT_BODY to submissionId),
            teamId = teamId
        )
        FormResult.Success(null)
    } catch (e: Exception) {
        // Both paths yield Success(null), so callers never see an enrollment failure.
        FormResult.Success(null)
    }

    suspend fun cloneForm(
        formId: String,
        apiKey: String,
        teamId: String
    ) = try {
        val response = jotFormApi.cloneForm(formId, apiKey, teamId)
        response.returnMessage
    } catch (e: Exception) {
        JotFormTheme.logStackTrace(e)
        null
    }

    suspend fun getFormData(
        formId: String,
        apiKey: String,
        teamId: String
    ) = try {
        jotFormApi.getFormData(formId, apiKey, teamId).asContent.asState()
    } catch (e: Exception) {
        FormResult.Error(e.message ?: "Unknown Error")
    }

    suspend fun uploadMediaAndGetUrl(
        uriList: List<String>,
        userId: String,
        alneLor: AlneLorManager
    ) = withContext(Dispatchers.IO) {
        try {
            // Filled concurrently by the upload tasks below
            val uriMap = Collections.synchronizedMap(mutableMapOf<String, String>())
            // An empty list returns an empty map without touching storage.
            if (uriList.isEmpty()) return@withContext FormResult.Success(uriMap)
            val uploadTasks = uriList.map { fileString ->
                val uri = fileString.toUri()
                // Each file gets a freshly generated name under the user's workflows path.
                val ref = getWorkflowsFileStoragePath(userId, generateUniqueFileName())
                val storageRef = alneLor.workflowsRef?.child(ref)
                async {
                    storageRef
                        ?.putFile(uri)
                        ?.await()
                    val downloadUrl = storageRef
                        ?.downloadUrl
                        ?.await()
                    // A null download URL (no workflows reference) skips this file, so the
                    // returned map can hold fewer entries than uriList. Keys are the original URI
                    // strings.
                    uriMap[fileString] = (downloadUrl ?: return@async).toString()

                }

            }
            // Any failed upload surfaces here and turns the whole call into an Error, even if
            // other files finished.
            uploadTasks.awaitAll()
            FormResult.Success(uriMap)
        } catch (e: Exception) {
            FormResult.Error(e.message ?: "Uploading Failed")
        }
    }

    suspend fun submitFormData(
        alneLor: AlneLorManager,
        userId: String,
        formId: String,
        apiKey: String,
        teamId: String,
        fields: Map<String, String>,
        editSubmission: String? = null
    ): FormResult<String> = withContext(Dispatchers.IO) {
        coroutineScope {
            // The submission and the automation lookup run concurrently. A failed lookup only
            // means no email enrollment follows.
            val submissionDeferred = async {
                submitForm(formId, apiKey, fields, editSubmission, teamId)
            }
            val automationDeferred = async {
                getAutomationCodeData(apiKey, formId, teamId)
            }
            val submission = submissionDeferred.await()
            val automationResult = automationDeferred.await()
            // A missing or failed automation lookup gives a null id, and enrollment is skipped.
            val automationId = (automationResult as? FormResult.Success)?.data
                ?.getAutomationId()
            (submission as? FormResult.Success)?.let {
                // Passing force = true also triggers the server read at the end of
                // updateSubmissionToFirebase.
                updateSubmissionToFirebase(alneLor, userId, formId, listOf(it.data), true)
                automationId?.let { automationId ->
                    enrollForEmail(formId, apiKey, automationId, it.data, teamId)
                }
                FormResult.Success(it.data)
            } ?: FormResult.Error("Submission Failed")
        }
    }

    private suspend fun submitForm(
        formId: String,
        apiKey: String,
        fields: Map<String, String>,
        editSubmission: String? = null,
        teamId: String
    ): FormResult<String> = withContext(Dispatchers.IO) {
        try {
            // A non-null editSubmission resubmits that submission instead of creating a new one
            // under formId.
            val response = if (editSubmission == null) {
                jotFormApi.submitFormData(formId, apiKey, fields, teamId)
            } else {
                jotFormApi.reSubmitFormData(editSubmission, apiKey, fields, teamId)
            }
            val id = response.content?.submissionID
            when {
                // A response without a submission id counts as a failure.
                id == null -> FormResult.Error("Failed to submit")
                else -> FormResult.Success(id)
            }
        } catch (e: Exception) {
            FormResult.Error(e.message ?: "Failed to submit")
        }
    }

    private suspend fun getAutomationCodeData(
        apiKey: String,
        formId: String,
        teamId: String
    ) = try {
        FormResult.Success(
            data = jotFormApi.getAutomationCodeData(
                formId = formId,
                apiKey = apiKey,
                teamId = teamId
            )
        )
    } catch (e: Exception) {
        FormResult.Error(e.message ?: "Unknown Error")
    }

    fun addSubmissionListener(
        query: Query?,
        onSubmission: (DocumentChange) -> Unit,
        onError: () -> Unit = {}
    ) = query?.addSnapshotListener { snapshot, error ->
        when (error) {
            // Only the changes since the previous snapshot are delivered. The first snapshot
            // reports every document as added.
            null -> snapshot?.documentChanges?.forEach {
                onSubmission(it)
            }

            else -> onError()
        }
    }

    fun addMainSubmissionListener(
        query: Query?,
        onSubmission: (List<SubmissionID>) -> Unit,
        onError: () -> Unit = {}
    ) = query
        ?.addSnapshotListener { snapshot, error ->
            when (error) {
                // Documents that fail to map or lack a submissionId are dropped.
                null -> snapshot?.documents?.map {
                    it.toObject(SubmissionID::class.java)
                }?.mapNotNull {
                    it?.submissionId?.run {
                        SubmissionID(this)
                    }
                }?.sortedByDescending {
                    it.submissionId
                }?.let { onSubmission(it) }

                else -> onError()
            }
        }

    fun updateSubmissionToFirebase(
        alneLor: AlneLorManager,
        userId: String,
        formId: String,
        list: List<String?>,
        force: Boolean = false
    ) {
        val document = alneLor.realTimeFirestore
            ?.collection(USERS)
            ?.document(userId)
            ?.collection(SUBMISSIONS)
            ?.document(formId)
        // Null ids are dropped and each id is wrapped as {"submissionId": id}. arrayUnion adds
        // only entries not already in the array.
        list.filterNotNull().map {
            hashMapOf(
                "submissionId" to it
            )
        }.let {
            // update fails when the document does not exist, which routes to the failure listener.
            document?.update(
                SUBMIT_FORM_IDS, FieldValue.arrayUnion(*it.toTypedArray())
            )
                ?.addOnSuccessListener {
                    // Task listeners run on the main thread by default, so the analytics work is
                    // moved to the IO executor.
                    Dispatchers
                        .IO
                        .asExecutor()
                        .execute {
                            list.filterNotNull().filter {
                                // Ids starting with the app id are left out of the event. If none
                                // remain, no event is sent.
                                !it.startsWith(BuildConfig.APP_ID)
                            }.let {
                                if (it.isEmpty()) {
                                    return@execute
                                }
                                alneLor.combinedEventsWithImplicitParams.uploadCustomEvent(
                                    SwitchEvent.WorkflowResponse to listOf(
                                        Event(
                                            name = "Updated",
                                            value = UPDATED_FORMS,
                                            category = FORMS
                                        ), Event(
                                            name = it.joinToString(separator = ","),
                                            value = WORKFLOW_SUBMISSION_IDS,
                                            category = FORMS
                                        )
                                    )
                                )
                            }
                        }
                }
                ?.addOnFailureListener {
                    JotFormTheme.logStackTrace(it)
                    Dispatchers
                        .IO
                        .asExecutor()
                        .execute {
                            // Only the first entry of list is used to pick the storage child to
                            // delete.
                            list[0]?.let { id ->
                                alneLor.workflowsRef
                                    ?.child(id)
                                    ?.delete()
                            }
                            alneLor.combinedEventsWithImplicitParams.uploadCustomEvent(
                                SwitchEvent.WorkflowResponse to listOf(
                                    Event(
                                        name = "Error",
                                        value = JotFormTheme.getPlatformString(it),
                                        category = FORMS
                                    ), Event(
                                        name = formId,
                                        value = UPDATED_FORMS,
                                        category = FORMS
                                    )
                                )
                            )
                        }
                }
            // This read is issued right after the update is sent, without waiting for it to
            // complete. Only its failure is handled.
            document
                ?.takeIf { force }
                ?.get(Source.SERVER)
                ?.addOnFailureListener {
                    JotFormTheme.logStackTrace(it)
                }
        }
    }
}
