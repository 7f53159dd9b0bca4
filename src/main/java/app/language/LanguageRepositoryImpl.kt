/*
 * Wraps the ApiClient's service so callers can fetch, create or update the language preference
 * attribute, each through an asynchronous call that ends in a ResultCallback. Fetching delegates
 * to LanguagePreferenceFetcher. Saving and updating enqueue calls whose outcome
 * SavePreferenceCallback and UpdateLanguageCallback reduce to true or an error message.
 */
package app.language

import api.service.ApiClient
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.s9object.LanguageCode
import com.dalnotix.s9object.LanguagePreferenceData

class LanguageRepositoryImpl(private val apiService: ApiClient) : DalnotixRepository {

    fun fetchLanguagePreference(userId: String, callback: ResultCallback<LanguagePreferenceData?>) {
        LanguagePreferenceFetcher.fetch(apiService.apiService, userId, callback)
    }

    fun saveLanguagePreference(
        languagePreferenceData: LanguagePreferenceData,
        callback: ResultCallback<Boolean>,
    ) {
        apiService
            .apiService
            .createUserAttribute(languagePreferenceData)
            .enqueue(SavePreferenceCallback(callback))
    }

    /**
     * The first argument identifies the existing attribute record, and LanguageViewModel passes
     * the s9id of the preference it fetched.
     */
    fun updateLanguagePreference(
        userAttributeS9id: String,
        selectedLanguage: LanguageCode,
        callback: ResultCallback<Boolean>,
    ) {
        apiService
            .apiService
            .updateUserAttribute(userAttributeS9id, selectedLanguage)
            .enqueue(UpdateLanguageCallback(callback))
    }
}
