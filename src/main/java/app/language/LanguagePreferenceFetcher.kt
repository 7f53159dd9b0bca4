/*
 * Requests a user's LanguagePreference attribute through CoreApi and reports the first entry of
 * the returned list to a ResultCallback. The call is enqueued, so the result arrives later through
 * onResponse or onFailure instead of as a return value. A successful HTTP response is passed on as
 * the first list item, or as null when the body, its result or the list is empty. An error status
 * or a transport failure reaches onError as a string.
 */
package app.language

import api.service.CoreApi
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.s9object.LanguagePreferenceData
import retrofit2.Call
import retrofit2.Callback

object LanguagePreferenceFetcher {
    fun fetch(
        coreApi: CoreApi,
        userId: String,
        callback: ResultCallback<LanguagePreferenceData?>,
    ) {
        coreApi
            .getUserAttributes(userId, "LanguagePreference")
            .enqueue(
                object : Callback<Response<List<LanguagePreferenceData>>> {
                    override fun onResponse(
                        call: Call<Response<List<LanguagePreferenceData>>>,
                        response: retrofit2.Response<Response<List<LanguagePreferenceData>>>,
                    ) {
                        if (response.isSuccessful) {
                            val apiResponse = response.body()
                            val languagePreferenceList = apiResponse?.result
                            // firstOrNull ignores any entries after the first, and an empty list
                            // produces onSuccess(null) rather than an error.
                            val languagePreferenceData = languagePreferenceList?.firstOrNull()
                            callback.onSuccess(languagePreferenceData)
                        } else {
                            // Falls back to the literal "error" when there is no error body or its
                            // text is null.
                            val error = response.errorBody()?.string() ?: "error"
                            callback.onError(error)
                        }
                    }

                    override fun onFailure(call: Call<Response<List<LanguagePreferenceData>>>, t: Throwable) {
                        callback.onError(t.localizedMessage ?: "error")
                    }
                },
            )
    }
}
