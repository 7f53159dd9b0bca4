/*
 * Fetches notices through AlertsRepository, keeps one notice per id, sorts them and stores them
 * through NoticesSharedPreferenceDataSource. It also keeps an integer saved-state flag in default
 * shared preferences. checkForUnreadNotices drives the fetch via makeNoticesApiCall and calls
 * CallFinished after the stored list is rewritten, writing an empty list when the fetch fails.
 * updateUnreadNoticesState separately reads the stored badge count and passes it to the resource
 * manager.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.notices.NoticesSharedPreferenceDataSource
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Notice
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.HashSet

class SetUpNoticeState(val context: Context) {
  private val appContext : Context = context.applicationContext
  interface CallFinished {
    fun callCompleted()
  }

  private fun makeNoticesApiCall(repository : AlertsRepository, callback : ResultCallback<List<Notice>>) {
    val list : ArrayList<Notice> = arrayListOf()
    repository.getNoticeList(
      100,
      null,
      list,
      object : ResultCallback<ArrayList<Notice>> {
      override fun onSuccess(result: ArrayList<Notice>) {
        // The callback receives the same list instance that was also passed into getNoticeList,
        // with the results appended.
        list.addAll(result)
        callback.onSuccess(list)
      }

      override fun onError(message: String) {
        callback.onError(message)
      }
    })
  }

    fun checkForUnreadNotices(callback: CallFinished) {
    val appServices = AppServices.getInstance()
    val app = context.applicationContext as DalnotixApplication
    // When the app is not operational or has no access token, nothing is fetched or written, and
    // callCompleted is never called.
    if( app.isOperational() && appServices.getDefaultProvider().hasAccessToken()) {
      val repository = AlertsRepository(
        appServices.getDefaultProvider(),
        appServices.getAppConfig(),
        appServices.getEnvironment(),
        appServices.getLibrary(),
        appServices)
      makeNoticesApiCall(
        repository,
        object : ResultCallback<List<Notice>> {
          override fun onSuccess(result: List<Notice>) {
            updateSharedPreference(result)
            callback.callCompleted()
          }

          override fun onError(message: String) {
            // A failed fetch still rewrites the stored notices, this time with an empty list.
            val list = arrayListOf<Notice>()
            updateSharedPreference(list)
            callback.callCompleted()
          }
      })
      // This runs right after the request is issued, not inside its callbacks, so the flag becomes
      // 0 whatever the outcome.
      updateNoticesSavedState(0)
    }
  }

  fun createNoticesSharedPreferences() {
    try {
      // Key generation and file errors are reported to Crashlytics and swallowed, so callers
      // cannot tell whether the encrypted file was created.
      val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
      EncryptedSharedPreferences.create(
        "pref_key_notices_list",
        masterKey,
        appContext,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (caughtException: GeneralSecurityException) {
      Firebase.crashlytics.recordException(caughtException)
    } catch (caughtException: IOException) {
      Firebase.crashlytics.recordException(caughtException)
    }
  }

  fun noticesSaved(): Int {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
    // Returns -1 when the flag has never been written.
    return sharedPreferences.getInt("pref_key_notices_boolean", -1)
  }

  fun updateNoticesSavedState(saveState: Int) {
    val sp = PreferenceManager.getDefaultSharedPreferences(appContext)
    val editor = sp.edit()
    editor.putInt("pref_key_notices_boolean", saveState)
    editor.apply()
  }

  @VisibleForTesting
  internal fun updateSharedPreference(notices: List<Notice>) {
    val noticesLookupId = HashSet<String?>()
    var onceUnreadList = ArrayList<Notice>()
    for (notice in notices) {
      // HashSet.add returns false for a repeated id, so the first notice for each id is kept in
      // order: ids a, b, a give a, b.
      if (noticesLookupId.add(notice.noticeId)) {
        onceUnreadList.add(notice)
      }
    }
    val noticesSharedPreferenceDataSource = NoticesSharedPreferenceDataSource(appContext)
    // Sorting is skipped for an empty list, but the empty list is still written below.
    if (onceUnreadList.isNotEmpty()) {
      onceUnreadList = ArrayList(NoticesUtils().sortList(
        onceUnreadList,
        ArrayList(),
        ArrayList(),
        ArrayList()
      ))
    }
    noticesSharedPreferenceDataSource.updateNoticesData(onceUnreadList)
  }

  fun updateUnreadNoticesState() {
    val sharedPreferences : SharedPreferences
    val noticesSharedPreferenceDataSource = NoticesSharedPreferenceDataSource(appContext)
    sharedPreferences = noticesSharedPreferenceDataSource.noticesPreference
    // Defaults to 0 when no badge count has been stored.
    val showNoticesCount =
      sharedPreferences.getInt("show_notices_badge_count", 0)
    AppServices.getInstance().getResourceManager().setProgress(showNoticesCount)
  }

}
