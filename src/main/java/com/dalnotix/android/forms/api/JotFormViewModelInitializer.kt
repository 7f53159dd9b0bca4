/*
 * Builds the JotFormViewModel from the CreationExtras, taking the Application from them and the
 * user's ids from the signed-in account, with each id left as an empty string when the API
 * context, the account or the field is null. The form DAO, work-flows store and Firebase manager
 * all come from the same Application, which must be a DalnotixApplication for the cast to succeed.
 * The base URL setting is applied before the API service instances are read to build the
 * repository on the IO dispatcher.
 */
package com.dalnotix.android.forms.api

import android.app.Application
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.forms.JotFormRepository
import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.WorkFlowsLiveData
import com.dalnotix.android.forms.room.FormDatabase
import com.dalnotix.s9object.Account
import kotlinx.coroutines.Dispatchers
import app.firebase.FirebaseManager

/**
 * Creates an instance of [JotFormViewModel] from the given [CreationExtras].
 */

val JotFormViewModelInitializer: (CreationExtras) -> JotFormViewModel = {
    val application = it[APPLICATION_KEY] as Application

    val apiContext = AppServices.getInstance().apiContext

    var id = ""
    var accountId = ""

    apiContext?.let { context ->
        val account: Account? = context.account
        // With no account, both ids stay empty.
        account?.let {
            id = it.s9id ?: ""
            // Keeps only the part before the first '@', so "abc@host" gives "abc"; a username
            // without '@' is kept whole.
            accountId = it.username?.substringBefore('@') ?: ""
        }
    }


    val repository = FormDatabase
        .getDatabase(application)
        .formDao()

    val workFlowsLiveData = WorkFlowsLiveData.get(application)
    val firebaseManager = FirebaseManager.getOrCreate(application as DalnotixApplication)
    JotFormApiService.useBaseUrlSetting(application)
    val teamRepository =  JotFormRepository(
        JotFormApiService.instance.jotFormApi,
        JotFormApiService.sheetInstance.spreadsheetsApi,
        Dispatchers.IO
    )
    JotFormViewModel(
        repository, accountId, id, firebaseManager, teamRepository, workFlowsLiveData
    )
}
