/*
 * Assembles an InkdocTocViewModel from CreationExtras. It takes the application and a
 * SavedStateHandle from the extras, gets shared singletons and the INKDOC_TOC repository through
 * the application, reads two arguments from saved state, and passes everything to the constructor.
 * The object holds no state, so each call builds a new view model and a new AskDalnotixRepository.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.ask.AskDalnotixRepository
import app.firebase.FirebaseManager
import com.dalnotix.android.AppComponent
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.ask.api.AskDalnotixApiService
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import fj.x0_2

/** Builds an [InkdocTocViewModel] from the view model creation extras. */
internal object InkdocTocViewModelInitializer :
    Function1<CreationExtras, InkdocTocViewModel> {
  /**
   * The application must be read first, because the firebase manager, service locator, org feature
   * sources and app rating manager are all looked up from it.
   */
  override fun invoke(
      extras: CreationExtras,
  ): InkdocTocViewModel {
    // The cast assumes the application is an DalnotixApplication. Any other application class
    // throws ClassCastException here.
    val application = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication
    // createSavedStateHandle also needs the saved state registry owner and view model store owner
    // keys in the extras, and throws without them.
    val savedStateHandle = extras.createSavedStateHandle()
    // The same firebase manager instance goes to both the Ask Dalnotix repository and the view
    // model.
    val firebaseManager = FirebaseManager.getInstance(application)
    val contentApi = AppComponent.getInstance().dalnotixContentApi
    // The cast throws ClassCastException if the service locator returns a different repository
    // type for INKDOC_TOC.
    val dalnotixRepository =
        ServiceLocator.instance(application).getRepository(DalnotixRepository.Type.INKDOC_TOC) as InkdocTocRepository
    // Two separate org feature sources are fetched: this one is passed as orgFeaturesLiveData, the
    // next one as orgFeatures.
    val orgFeatureLiveData = OrgFeaturesLiveData.get(application)
    val orgFeatureLiveDataInstance = OrgFeatureLiveData.getInstance(application)
    // A null result becomes an empty string, so the view model always gets a non-null id.
    val bundleHistoryId = savedStateHandle.f<String?>("bundleHistoryId").orEmpty()
    // A null result defaults to false, so single reader view is off unless it is stored as true.
    val showSingleReaderView = savedStateHandle.f<Boolean>("singleReaderView") ?: false
    val sharedPreferenceStorage = AppComponent.getInstance().sharedPreferenceStorage

    // Both !! below throw NullPointerException when the content API or the app rating manager is
    // null.
    return InkdocTocViewModel(
        dalnotixRepository = dalnotixRepository,
        askDalnotixRepository = AskDalnotixRepository(
            AskDalnotixApiService.getInstance().askDalnotixApi,
            contentApi!!,
            application.appRatingManager!!,
            firebaseManager,
            sharedPreferenceStorage,
            x0_2.b()
        ),
        bundleHistoryId = bundleHistoryId,
        showSingleReaderView = showSingleReaderView,
        orgFeaturesLiveData = orgFeatureLiveData,
        orgFeatures = orgFeatureLiveDataInstance,
        firebaseManager = firebaseManager
    )
  }
}
