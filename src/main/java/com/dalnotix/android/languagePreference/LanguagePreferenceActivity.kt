/*
 * Lets a logged-in account choose its app language through a Compose screen backed by a
 * LanguageViewModel. The view model is built from the language repository, the supported_languages
 * string array and the account's s9id, and the activity closes at once when there is no s9id. The
 * chosen language tag lives in saveable state shared by the top bar, the back handler and the
 * list. Leaving by back or the app bar commits the tag, and returns it, only when the screen was
 * not opened from login; the list's save action commits directly. On a first launch from login it
 * may also request notification permission.
 */
package com.dalnotix.android.languagePreference

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.language.DisplayAppbar
import app.language.DisplayLanguagesListScreen
import app.language.LanguageRepositoryImpl
import app.language.LanguageViewModel
import app.language.LanguageViewModelFactory
import theme.AppTheme
import com.dalnotix.android.AppServices
import com.dalnotix.android.ConnectivityStateHolder
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.PermissionUtils
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class LanguagePreferenceActivity : LoggedInActivity() {

    /**
     * Read from the launching intent; it decides whether leaving the screen commits a selection
     * and sets a result.
     */
    private var navigationFromLogin = false
    lateinit var viewModel: LanguageViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_preference)

        navigationFromLogin = intent.getBooleanExtra("navigationFromLogin", false)
        val s9Id = AppServices.getInstance().apiContext?.account?.s9id
        // Without an s9id no view model can be built, so the activity finishes with no Compose
        // content and viewModel stays uninitialized.
        if (s9Id != null) {
            val languageRepositoryImpl =
                ServiceLocator.instance(this)
                    .getRepository(DalnotixRepository.Type.LANGUAGE_PREFERENCE) as LanguageRepositoryImpl

            val languages = resources.getStringArray(R.array.supported_languages).toList()

            val factory = LanguageViewModelFactory(
                repository = languageRepositoryImpl,
                userId = s9Id,
                languages = languages
            )

            viewModel = ViewModelProvider(this, factory)[LanguageViewModel::class.java]

            // The ActivityResult API needs launchers registered before the activity is started, so
            // this happens inside onCreate.
            val notificationPermissionLauncher = registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
                ::onNotificationPermissionResult
            )

            // The null check limits the prompt to first creation, so a configuration change does
            // not ask again.
            if (savedInstanceState == null && navigationFromLogin && shouldRequestNotificationPermission()) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }

            setContent {
                val networkMonitor = DalnotixApplication.from(
                    DalnotixApplication.from(this@LanguagePreferenceActivity)
                ).getNetworkMonitor()
                // Provided through a CompositionLocal so SetContent can read online status without
                // a parameter.
                val connectivityState = rememberConnectivityAppState(networkMonitor)

                CompositionLocalProvider(ConnectivityStateHolder.connectivityState provides connectivityState) {
                    SetContent()
                }
            }
        } else {
            finish()
        }
    }

    @Composable
    private fun SetContent() {
        // Hoist state so both top bar and list use the same selection, and Set button can commit from top bar
        var selectedTag by rememberSaveable { mutableStateOf<String?>(null) }
        val isOnline = ConnectivityStateHolder.connectivityState.current.isOnline().collectAsStateWithLifecycle()
        val languagesListState = viewModel.languagesLiveData.observeAsState()
        val fetchLanguagesState = viewModel.fetchState.observeAsState()
        val viewState = viewModel.updateState.observeAsState()
        AppTheme {
            // Back and the app bar action both route through finishWithLanguage with the current
            // tag.
            BackHandler { finishWithLanguage(selectedTag) }
            Scaffold(topBar = { DisplayAppbar(navigationFromLogin) { finishWithLanguage(selectedTag) } }) { innerPadding ->
                Column(
                    modifier = Modifier.padding(innerPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    DisplayLanguagesListScreen(
                        modifier = Modifier.weight(1f),
                        languagesState = fetchLanguagesState.value,
                        saveState = viewState.value,
                        languagesList = languagesListState.value!!,
                        isSelected = navigationFromLogin,
                        isOnline = isOnline.value,
                        selectedLanguage = { selectedTag = it },
                        saveClicked = {
                            viewModel.selectLanguage(selectedTag!!)
                            finish()
                        },
                        selectedLanguages = selectedTag
                    )
                }
            }
        }
    }

    /**
     * Example: opened from settings with "fr" chosen, it saves "fr" and returns RESULT_OK with
     * "fr" as the "selectedLanguage" extra. Opened from login or with nothing chosen, it just
     * finishes and the caller gets the default canceled result.
     */
    private fun finishWithLanguage(selectedTag: String?) {
        if (!navigationFromLogin && selectedTag != null) {
            viewModel.selectLanguage(selectedTag)
            val resultIntent = Intent().apply { putExtra("selectedLanguage", selectedTag) }
            setResult(RESULT_OK, resultIntent)
        }
        finish()
    }

    // The permission result needs no handling here.
    private fun onNotificationPermissionResult(isGranted: Boolean?) {

    }

    /**
     * True only on API 33 (TIRAMISU) or later, when no rationale is due and PermissionUtils
     * reports the permission not granted; on API 32 it is always false.
     */
    private fun shouldRequestNotificationPermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) && !PermissionUtils(this).postNotificationsPermissionGranted()
    }


}
