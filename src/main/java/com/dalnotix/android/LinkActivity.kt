/*
 * Shows a linked document in a full-screen view whose top bar has only an up button. onCreate
 * reads the display URL from the intent and closes right away if it is absent. Otherwise it builds
 * an InkdocLinkViewModel over the table-of-contents repository from the service locator and
 * resolves the live URL once. The Compose content sits inside a connectivity state provider.
 * SetContent reads that state to drive the offline banner and hands the online flag, layout
 * direction, cookie and URL to LiveViewContent.
 */
package com.dalnotix.android

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository
import com.dalnotix.android.axis.learning.viewmodel.InkdocLinkViewModel
import com.dalnotix.android.axis.learning.viewmodel.InkdocLinkViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import java.util.Locale
import theme.AppTheme

class LinkActivity : LoggedInActivity() {

    /**
     * Nullable only until onCreate checks it; code after that check treats it as set.
     */
    private var displayUrl: String? = null
    lateinit var viewModel: InkdocLinkViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayUrl = intent.getStringExtra("com.dalnotix.android.DISPLAY_URL")

        // With no URL there is nothing to show, so the activity closes and skips setting up the
        // view model and the content.
        if (displayUrl == null) {
            finish()
            return
        }

        displayUrl = displayUrl!!

        // The repository is cast to InkdocTocRepository, so a different type registered under this
        // key would throw ClassCastException here.
        val repository: DalnotixRepository = ServiceLocator.instance(this).getRepository(DalnotixRepository.Type.INKDOC_TOC)
        viewModel = ViewModelProvider(this, InkdocLinkViewModelProviderFactory(repository as InkdocTocRepository)).get(
                InkdocLinkViewModel::class.java)

        // Resolved once in onCreate and captured by the composition, so recompositions reuse the
        // same URL.
        val linkUrl = viewModel.getLiveUrl(displayUrl!!)

        setContent {

            val networkMonitor = DalnotixApplication.from(this).networkMonitor
            val state = rememberConnectivityAppState(networkMonitor = networkMonitor)
            // SetContent reads LocalConnectivityState.current, so it must be called inside this
            // provider.
            CompositionLocalProvider(LocalConnectivityState provides state) {
                SetContent(linkUrl)
            }
            }
        }



    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun SetContent(linkUrl: String) {
        val isNetworkOnline by LocalConnectivityState.current.isOnline.collectAsStateWithLifecycle()

        // TextUtils returns 0 for left-to-right and 1 for right-to-left, which matches the order
        // of the LayoutDirection entries Ltr and Rtl. An Arabic locale, for example, gives 1 and
        // so Rtl.
        val initialDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        val direction = LayoutDirection.values()[initialDir]

        AppTheme {
            // System back closes the activity, the same as the up button in the top bar.
            BackHandler {
                finish()
            }

            Scaffold(
                    topBar = {
                        TopAppBar(
                                title = {},
                                modifier = Modifier.withShadow(),
                                navigationIcon = {
                                    // up button
                                    IconButton(onClick = {
                                        finish()
                                    }) {
                                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                                    }
                                },
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                        )

                    },
            ) { scaffoldPadding ->
                Column(
                        modifier = Modifier
                                .padding(scaffoldPadding)
                ) {

                    // Receives the online flag collected above, so it updates whenever
                    // connectivity changes.
                    DisplayNoInternetBannerContent(isNetworkOnline)

                    // The cookie is looked up for the original display URL, while the URL passed
                    // to load is the live URL resolved in onCreate; cookieForUrl is called again
                    // on each recomposition.
                    LiveViewContent(
                        direction,
                        scaffoldPadding,
                        isNetworkOnline,
                        viewModel.cookieForUrl(displayUrl!!),
                        linkUrl
                    )
                }
            }
        }

    }
}
