/*
 * Wraps the Ask backend and the Firestore document for each document ID behind suspend functions.
 * Every function runs on ioDispatcher, returns StatusMessage.DataOnly on success and
 * StatusMessage.WithMessage on failure, and turns any thrown exception into WithMessage. Most
 * functions read the access token and API key fresh on each call, and give up before any network
 * call when either is missing. applyFeedback writes to Firestore only after the API call reports a
 * 2xx status. checkComprehend first reads the comprehendConfiguration map from Firestore, then
 * calls the API, and records rejected prompts under the document's REJECTED collection.
 */
package app.ask

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.CollectionReference
import com.dalnotix.android.RelevanceFeedback
import com.dalnotix.android.ask.api.AskDalnotixApi
import com.dalnotix.android.ask.api.AskDalnotixFeedback
import com.dalnotix.android.ask.api.ComprehendFeedback
import com.dalnotix.android.ask.api.ComprehendResponse
import com.dalnotix.android.ask.api.FeedbackParams
import com.dalnotix.android.ask.api.QueryParams
import com.dalnotix.android.ask.api.ResponseMetadata
import com.dalnotix.android.ask.api.SanitizePromptParams
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.firebase.ComprehendConfiguration
import api.service.DalnotixApiClient
import app.prefs.UserPreferences
import app.firebase.FirebaseManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.util.UUID

/**
 * Holds no mutable state of its own beyond the preference LiveData reference; all request data
 * comes from the call arguments and the injected providers.
 */
class AskDalnotixRepository(private val askDalnotixApi: AskDalnotixApi,
                           private val apiService: DalnotixApiClient,
                           private val platformDataProvider: PlatformDataProvider,
                           private val firebaseManager: FirebaseManager,
                           private val sharedPreferenceStorage: UserPreferences,
                           private val ioDispatcher: CoroutineDispatcher
) : DalnotixRepository {

    /**
     * Computed on every access, so each request picks up whatever token apiService holds at that
     * moment.
     */
    private val getAccessToken:String?
    get() {
        return  apiService.accessTokenString
    }

    /**
     * Also read on every access, so a change in platformDataProvider.getAwsApiKey() reaches the next
     * request.
     */
    private val getApiKey:String
    get() {
        return  platformDataProvider.getAwsApiKey()
    }

    private val preferenceLiveData = sharedPreferenceStorage.getFeedbackIntroLiveData()
    /**
     * Refers to the same object as preferenceLiveData, so every caller of getPreferenceLiveData
     * observes one shared LiveData instance.
     */
    private val cachedPreferenceLiveData = preferenceLiveData

    /**
     * The bounds are inclusive, so 200 and 299 pass while 199 and 300 fail; for example 204 counts
     * as success.
     */
    private fun isSuccessStatus(statusCode: Int) : Boolean {
        return statusCode in 200..299
    }

    /**
     * A missing status code counts as failure rather than success.
     */
    private fun isSuccessMetadata(metadata: ResponseMetadata) : Boolean {
        val statusCode = metadata.statusCode
        if (statusCode == null) return false
        return isSuccessStatus(statusCode)
    }

    fun setPreferenceFlag(checked: Boolean){
        // Writes straight through to the preference storage.
        sharedPreferenceStorage.showFeedbackIntro = checked
    }
    fun getPreferenceLiveData(): LiveData<Boolean> {
        return cachedPreferenceLiveData
    }

    companion object

    /**
     * Stores a ComprehendFeedback at askDalnotix/feedbackId/REJECTED-label/random UUID. The random
     * ID means each rejection adds a new document and never overwrites an earlier one. The set()
     * task is not awaited, so a failed write is not reported to the caller.
     */
    private fun reportRejectedPrompt(response: ComprehendResponse, feedbackId: String, source: String) {

        val document = firebaseManager.getAskDalnotixCollection().document(feedbackId)

        val embeddingFailCollection:CollectionReference = document.collection(RelevanceFeedback.REJECTED.label)

        val feedbackDocId = UUID.randomUUID().toString()
        val feedbackDocument = embeddingFailCollection.document(feedbackDocId)

        val feedback = ComprehendFeedback(response.classification, response.piiEntities, source, response.sentiment, response.toxicityScore)
        feedbackDocument.set(feedback)
    }

    suspend fun getBotResponse(query: String, queryParams: List<String>, documentId: String, language:String?) : StatusMessage {

        return withContext(ioDispatcher) {

            try {

                val accessToken = getAccessToken
                val apiKey = getApiKey

                // Checks the key and token before the request, so an unauthenticated state returns
                // a message instead of sending a request without credentials.
                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("PostQuery failed")

                // A null language falls back to "en"; this local shadows the parameter for the
                // rest of the block.
                val language = language ?: "en"
                val postQueryParams = QueryParams(queryParams)
                val response = askDalnotixApi.postQuery(query, language, documentId, accessToken, apiKey, body = postQueryParams)

                // The raw API response is returned as is, without any status code check.
                return@withContext StatusMessage.DataOnly(response)
            }
            catch (e: Exception) {

                return@withContext StatusMessage.WithMessage(e.message ?: "PostQuery failed")
            }
        }
    }

    /**
     * Sends the feedback to the API first and mirrors it into Firestore only on success, so
     * Firestore never holds feedback that the backend rejected.
     */
    suspend fun applyFeedback(feedbackId:String,
                              feedbackItems:List<String>,
                              feedbackIntent: RelevanceFeedback,
                              documentId:String,
                              queryContext:List<String>,
                              source:String,
                              sessionId: String?,
                              prompt:String) : StatusMessage {
        return withContext(ioDispatcher) {

            try {

                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("Get Inkdoc List failed")

                val feedbackParams = FeedbackParams(feedbackItems)
                val response = askDalnotixApi.postFeedback(feedbackId, feedbackIntent.label,
                    documentId, accessToken, apiKey, feedbackParams)

                val feedbackResponse = response.result
                val responseMetadata = feedbackResponse?.responseMetadata
                // Fails both when the result or its metadata is absent and when the status is
                // outside 200..299.
                if (responseMetadata == null || !isSuccessMetadata(responseMetadata)) {
                    return@withContext StatusMessage.WithMessage("Post feedback failed")
                }

                val document = firebaseManager.getAskDalnotixCollection().document(documentId)
                // Only NEGATIVE goes to the NEGATIVE collection; every other intent, including
                // REJECTED, is filed under POSITIVE. The feedbackId doubles as the document ID, so
                // repeated feedback with the same ID overwrites the earlier entry.
                val feedbackDocument = when (feedbackIntent) {
                    RelevanceFeedback.NEGATIVE -> document.collection(RelevanceFeedback.NEGATIVE.label).document(feedbackId)
                    else -> document.collection(RelevanceFeedback.POSITIVE.label).document(feedbackId)
                }

                //need to store all the content and context with the feedback
                val feedback = AskDalnotixFeedback(queryContext, sessionId, feedbackId, prompt, source)
                val feedbackTask = feedbackDocument.set(feedback)

                // Awaiting makes a failed Firestore write throw into the catch below, so the
                // caller gets WithMessage even though the API call already succeeded.
                feedbackTask.await()
                // The non-null assertion holds because the check above returned early whenever
                // result was null.
                return@withContext StatusMessage.DataOnly(response.result!!)
            }
            catch (e: Exception) {

                return@withContext StatusMessage.WithMessage(e.message ?: "Post feedback failed")
            }
        }
    }

    suspend fun getInkdocList(documentId: String): StatusMessage {

        return withContext(ioDispatcher) {

            try {
                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("Get Inkdoc List failed")

                val queryId = ""
                val response = askDalnotixApi.getInkdocList(documentId, queryId, accessToken, apiKey)

                val statusCode = response.statusCode
                if (statusCode == null || !isSuccessStatus(statusCode)) {
                    // The message is the bare status code as text, such as "404", or a fixed text
                    // when there is no code.
                    return@withContext StatusMessage.WithMessage(if (response.statusCode != null) "${response.statusCode}" else "Get Inkdoc List failed")
                }

                // A 2xx response with no result becomes an empty list, not a failure.
                return@withContext StatusMessage.DataOnly(response.result ?: listOf<String>())
            }
            catch (e: Exception) {

                return@withContext StatusMessage.WithMessage(e.message ?: "Get Inkdoc List failed")
            }
        }
    }

    suspend fun getSummary(documentId: String, key: String, summaryId: String): StatusMessage {

        return withContext(ioDispatcher) {

            try {
                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("Get Summary failed")

                val response = askDalnotixApi.getSummary(documentId, key, summaryId, accessToken, apiKey)

                val statusCode = response.statusCode
                // Fails only when the status is bad and the result is also empty. For example, a
                // 500 that still carries a non-empty result is returned as data, and a 200 with an
                // empty result is also returned as data.
                if ((statusCode == null || !isSuccessStatus(statusCode)) && response.result.isNullOrEmpty()) {
                    return@withContext StatusMessage.WithMessage(if (response.statusCode != null) "${response.statusCode}" else "Get Summary failed")
                }

                return@withContext StatusMessage.DataOnly(response.result.toString())
            }
            catch (e: Exception) {

                return@withContext StatusMessage.WithMessage(e.message ?: "Get Summary failed")
            }
        }
    }

    suspend fun getFAQ(inkdocId: String, summaryId:String) : StatusMessage {

        return withContext(ioDispatcher) {

            try {
                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("Get FAQ Failed")

                // Unlike the other list calls, this one ignores the status code and judges success
                // only by whether a result is present.
                val response = askDalnotixApi.getFAQ(inkdocId, summaryId, accessToken, apiKey)

                if (response.result == null ) {
                    return@withContext StatusMessage.WithMessage("Get FAQ Failed")
                }

                return@withContext StatusMessage.DataOnly(response.result ?: listOf<String>())
            }
            catch (e: Exception) {
                return@withContext StatusMessage.WithMessage(e.message ?: "Get FAQ failed")
            }
        }
    }

    suspend fun getSummaryMP3List(documentId: String): StatusMessage {

        return withContext(ioDispatcher) {

            try {

                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("Get Summary List failed")

                val response = askDalnotixApi.getSummaryMP3List(documentId, accessToken, apiKey)

                val statusCode = response.statusCode
                if (statusCode == null || !isSuccessStatus(statusCode)) {
                    return@withContext StatusMessage.WithMessage(if (response.statusCode != null) "${response.statusCode}" else "Get Summary List failed")
                }

                // A null result on a 2xx status yields an empty list.
                return@withContext StatusMessage.DataOnly(response.result ?: listOf<String>())
            }
            catch (e: Exception) {
                return@withContext StatusMessage.WithMessage(e.message ?: "Get Summary List failed")
            }
        }
    }

    /**
     * Reads only Firestore and uses neither the token nor the API key.
     */
    suspend fun getCloudfrontEndpoint(documentId: String): StatusMessage {

        return withContext(ioDispatcher) {

            try {
                val document = firebaseManager.getAskDalnotixCollection().document(documentId)

                val getEndpointTask = document.get()
                val cloudfrontEndpointDoc = getEndpointTask.await()
                // The cast throws if the field holds a non-string value, and the catch turns that
                // into WithMessage. A missing field becomes an empty string in DataOnly.
                val cloudfrontEndpoint = cloudfrontEndpointDoc["distributionDomainName"] as String?
                return@withContext StatusMessage.DataOnly(cloudfrontEndpoint ?: "")
            }
            catch (e: Exception) {
                return@withContext StatusMessage.WithMessage(e.message ?: "getCloudfrontEndpoint failed")
            }
        }
    }

    suspend fun isPollyEnabled(documentId: String, key: String): StatusMessage {

        return withContext(ioDispatcher) {

            try {
                val accessToken = getAccessToken

                // Only the token is needed here because checkAuthentication takes no API key.
                if (accessToken.isNullOrEmpty()) return@withContext StatusMessage.WithMessage("isPollyEnabled failed")

                val document = firebaseManager.getAskDalnotixCollection().document(documentId)

                val getEndpointTask = document.get()
                val cloudfrontEndpointDoc = getEndpointTask.await()
                // The endpoint and key are joined with no separator, so an endpoint "host/" and
                // key "a.mp3" give "host/a.mp3". Any separator must already be part of one of
                // them.
                val cloudfrontEndpoint = cloudfrontEndpointDoc["distributionDomainName"] as String?
                if (cloudfrontEndpoint != null) {
                    // The file counts as available when the request to its URL succeeds
                    val c: Call<Void>? = apiService.profileApi.checkAuthentication(cloudfrontEndpoint + key, accessToken)
                    // execute() blocks the thread, which is acceptable here because the block runs
                    // on ioDispatcher.
                    val response: Response<Void>? = c?.execute()

                    // A null Call, a null Response or a non-2xx reply all give false.
                    return@withContext StatusMessage.DataOnly(response?.isSuccessful == true)
                }
                // A document with no endpoint is reported as "not enabled" data, not as an error.
                return@withContext StatusMessage.DataOnly(false)
            }
            catch (e: Exception) {
                return@withContext StatusMessage.WithMessage(e.message ?: "Polly file unavailable")
            }
        }
    }

    suspend fun checkComprehend(query: String, documentId: String) : StatusMessage {

        return withContext(ioDispatcher) {
            try {
                val accessToken = getAccessToken
                val apiKey = getApiKey

                if (apiKey.isEmpty() || accessToken.isNullOrEmpty()) {
                    return@withContext StatusMessage.WithMessage("Sanitize prompt failed")
                }
                val document = firebaseManager.getAskDalnotixCollection().document(documentId)
                val getComprehendConfigTask = document.get()
                val configSnapshot = getComprehendConfigTask.await()

                // Without a configuration map, the function returns empty data and skips the API
                // check entirely.
                val configData:HashMap<String, Any>? = (configSnapshot["comprehendConfiguration"]) as HashMap<String, Any>?
                if (configData == null) return@withContext StatusMessage.DataOnly("")


                // Each cast throws if its key is missing or holds another type. The outer catch
                // then returns WithMessage, and no request is sent.
                val isPIIEnabled = configData["isPIIEnabled"] as Boolean
                val isToxicityEnabled = configData["isToxicityEnabled"] as Boolean
                val isSentimentEnabled = configData["isSentimentEnabled"] as Boolean
                val toxicityScore = configData["toxicityScore"] as Double
                val comprehendConfig = ComprehendConfiguration(isPIIEnabled, isToxicityEnabled, isSentimentEnabled, toxicityScore)

                val sanitizePromptParams: SanitizePromptParams = SanitizePromptParams(query, comprehendConfig)

                // This inner try covers only the API call and the rejection reporting; failures in
                // reading the configuration reach the outer catch.
                try {
                    val comprehendResponse = askDalnotixApi.checkComprehend(
                        accessToken, apiKey, sanitizePromptParams
                    )

                    // A non-empty success field marks the prompt as accepted, and the whole
                    // response's toString() is returned as the data.
                    if (!comprehendResponse.success.isNullOrEmpty()) {

                        return@withContext StatusMessage.DataOnly("${comprehendResponse.toString()}")
                    }
                    else if (comprehendResponse.comprehendProperties != null) {

                        // The documentId is passed as the feedbackId and the query as the source,
                        // so the rejected prompt text is stored under this document's REJECTED
                        // collection.
                        reportRejectedPrompt(comprehendResponse.comprehendProperties, documentId, query)
                        // The fixed text "RejectedPrompt" lets callers tell a rejection apart from
                        // other failures.
                        return@withContext StatusMessage.WithMessage("RejectedPrompt")
                    }
                    // Reached when the response has neither a success value nor
                    // comprehendProperties.
                    return@withContext StatusMessage.WithMessage("checkComprehend failed")
                } catch (e: Exception) {
                    return@withContext StatusMessage.WithMessage(e.message ?: "check Comprehend failed")
                }
            }
            catch (e: Exception) {
                return@withContext StatusMessage.WithMessage(e.message ?: "checkComprehend failed")
            }
        }
    }
}
