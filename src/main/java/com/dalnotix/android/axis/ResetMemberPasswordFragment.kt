/*
 * Runs the screen for resetting a team member's password, drawn with Compose inside a fragment
 * that lives in ManageTeamActivity. onViewCreated reads the navigation arguments, builds the view
 * model from the learning repository, looks up the organization id and passes connectivity changes
 * to the view model. It also pauses the activity's own connectivity handling, and navigateUp turns
 * that handling back on before leaving. onCreateView puts ResetPasswordScreen inside a
 * ComposeView, and that screen relies on the lateinit fields having been set by the time it first
 * composes.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.ConnectivityStateHolder
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.learning.ResetMemberPasswordViewModel
import com.dalnotix.android.axis.learning.ResetMemberPasswordViewModelProviderFactory
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBanner
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.withShadow
import theme.AppTheme

class ResetMemberPasswordFragment: Fragment() {
    /**
     * Set from the navigation arguments in onViewCreated and read for the displayed name and the
     * reset call, so it must not be read before then.
     */
    lateinit var teamMember: DraftTeamMember
    private val args: ResetMemberPasswordFragmentArgs by navArgs()
    private lateinit var viewModel: ResetMemberPasswordViewModel
    /**
     * Stays null when the axis has no site, and is passed to the reset call unchanged.
     */
    private var orgId: String? = null
    private lateinit var currentTeamId: String

    /**
     * The Close icon, system back and Done all leave through here, so the stopHandleConnectivity
     * call in onViewCreated is always undone on exit.
     */
    private fun navigateUp() {
        // resume handleConnectivity and then navigate up
        (requireActivity() as ManageTeamActivity).handleConnectivity()
        findNavController().navigateUp()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ResetPasswordScreen() {
        // System back is intercepted in every state, including loading and after a reset, even
        // though the Close icon is hidden in those states.
        BackHandler {
            navigateUp()
        }
        // Get the currently configured breakpoint size
        val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact

        // Listen to user's Internet connectivity
        val networkConnected by viewModel.internetConnection.observeAsState(initial = true)

        // Starts false, so the request screen appears first and the success screen appears only
        // once the view model reports a reset.
        val isPasswordReset by viewModel.isPasswordReset.observeAsState(initial = false)

        // Listen to the NetworkState data
        val networkState by viewModel.networkState.observeAsState(NetworkState.LOADED)
        // Listen to the TempPassword data
        val tempPassword by viewModel.tempPassword.observeAsState("")

        // Perform the api call on button click
        val onResetClick = { viewModel.getTempPasswordAndResetMemberPassword(orgId, teamMember, currentTeamId) }
        // Perform the navigated call
        val onDoneClick = { navigateUp() }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        if (!isPasswordReset && networkState != NetworkState.LOADING) {
                            IconButton(
                                onClick = { navigateUp() }
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "Close full screen lesson",
                                    tint = colorResource(R.color.dark_gray)
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
                )
            },
            containerColor = colorResource(R.color.white)
        ) { innerPadding ->
            // Based on the network state render the screens
            when (networkState) {
                // A request in flight replaces the whole body with a centred loading indicator.
                NetworkState.LOADING -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        DisplayLoadingView()
                    }
                }
                NetworkState.LOADED -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        DisplayNoInternetBanner()
                        // Built fresh on each recomposition from the stored member; for example,
                        // first name A and last name B give "A B".
                        val fullName = "${teamMember.firstName} ${teamMember.lastName}"

                        // The success screen is chosen only when the network state is LOADED and
                        // the reset flag is true.
                        if (isPasswordReset) {
                            PasswordResetSuccessScreen(isPhone, tempPassword, fullName, onDoneClick)
                        } else {
                            RequestPasswordResetScreen(isPhone, fullName, networkConnected, onResetClick)
                        }
                    }
                }
                else -> {
                    UhOhError()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = ComposeView(requireContext()).apply {
            // The composition is disposed when the view's lifecycle is destroyed, which ties it to
            // the fragment view rather than to the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val networkMonitor = DalnotixApplication.from(context.applicationContext).getNetworkMonitor()
                // The connectivity state is provided through
                // ConnectivityStateHolder.connectivityState, so composables below, such as the
                // no-internet banner, can read it without it being passed as a parameter.
                val appState = rememberConnectivityAppState(networkMonitor)
                CompositionLocalProvider(ConnectivityStateHolder.connectivityState provides appState) {
                    AppTheme {
                        ResetPasswordScreen()
                    }
                }
            }
        }
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These are assigned here, after onCreateView has already set the content, so the
        // composable reads them at composition time rather than at setup time.
        teamMember = args.currentTeamMember
        currentTeamId = args.currentTeamId
        (requireActivity() as ManageTeamActivity).stopHandleConnectivity()

        val application = DalnotixApplication.from(requireActivity())
        val repository = ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        val viewModelProviderFactory = ResetMemberPasswordViewModelProviderFactory(repository)
        // The view model is scoped to this fragment through the factory, so it outlives
        // configuration changes that recreate the view.
        viewModel = ViewModelProvider(this, viewModelProviderFactory)[ResetMemberPasswordViewModel::class.java]
        orgId = application.getAxisManager().axis.site?.organizationId
        // Observing with viewLifecycleOwner stops updates when the view is destroyed; each change
        // feeds internetConnection, which the request screen receives as networkConnected.
        ConnectionStateMonitor(requireActivity()).observe(viewLifecycleOwner) { isConnected ->
            viewModel.setInternetConnection(isConnected)
        }
    }
}
