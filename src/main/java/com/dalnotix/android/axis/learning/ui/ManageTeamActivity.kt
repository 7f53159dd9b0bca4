/*
 * Hosts the manage-team navigation graph for one team and builds a ManageTeamViewModel from the
 * launch extras. When the view model emits an update event, the activity sends that event's
 * payload back to its caller through a result intent. onCreate must run first, because every other
 * method relies on the lateinit fields it fills: the nav controller, the view model, the toolbar
 * and the team id. Member taps arrive through the controller's listener: tablet layouts show a
 * popup menu whose chosen title goes to handleActionsPopupMenu, and phone layouts navigate to an
 * action destination. Destination-change listeners set toolbar icons and buttons, and a connection
 * monitor feeds network state into the view model and toggles an offline banner.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ManageTeamController
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.ScreenLayoutUtils

class ManageTeamActivity :
    LoggedInActivity(), ManageTeamController.OnTeamMemberSelectedListener,
    ToolbarManageTeamHelper {

    private lateinit var navController: NavController
    private lateinit var manageTeamViewModel: ManageTeamViewModel
    private lateinit var application: DalnotixApplication
    lateinit var toolbar: Toolbar
    lateinit var connectionLiveData: ConnectionStateMonitor
    /**
     * Set once in onCreate from the view model's draft team and passed to the member action and
     * reset-password destinations.
     */
    lateinit var currentTeamId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the resource flag is set, the screen is locked to portrait, following the sensor
        // between normal and reverse portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        setContentView(R.layout.activity_manage_team)
        // Launching without extras fails at this point, before the graph or the view model reads
        // them.
        intent.extras ?: throw IllegalArgumentException("Expected extras not passed to ManageTeamActivity")
        application = DalnotixApplication.get(this)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.manage_team_host_fragment) as NavHostFragment
        navController = navHostFragment.navController

        val idpId = (application.getAxisManager().getAxis()?.site)?.identityProviderId

        // isSSO is true only for a non-null, non-empty identity provider id, so a missing axis,
        // site or id all give false.
        val isSSO = if (!idpId.isNullOrEmpty()) {
            true
        } else false

        // Supports two launch shapes. When the extras contain "teamBundle", that inner bundle is
        // read through navArgs and becomes both the graph's start arguments and the view model's
        // input. Otherwise the whole extras bundle is used for both.
        val manageTeamViewModelProviderFactory = if (intent.extras!!.containsKey("teamBundle")) {
            val bundle by navArgs<ManageTeamActivityArgs>()
            navController.setGraph(R.navigation.manage_team_nav_graph, bundle.teamBundle)
            ManageTeamViewModelProviderFactory(
                this,
                isSSO,
                ServiceLocator.instance(this)
                    .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
                bundle.teamBundle
            )
        } else {
            navController.setGraph(R.navigation.manage_team_nav_graph, intent.extras)
            ManageTeamViewModelProviderFactory(
                this,
                isSSO,
                ServiceLocator.instance(this)
                    .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
                intent.extras!!
            )
        }

        // ViewModelProvider reuses an existing instance across configuration changes, so the
        // factory and its bundle only matter on first creation.
        manageTeamViewModel = ViewModelProvider(
            this, manageTeamViewModelProviderFactory
        ).get(ManageTeamViewModel::class.java)

        // Requires draftTeam to already hold a value with a non-null teamId when onCreate runs;
        // otherwise this throws.
        currentTeamId = manageTeamViewModel.draftTeam.value?.teamId!!

        // Fills the shared resultIntent with the event payload and the current user id, then
        // closes with RESULT_OK.
        manageTeamViewModel.handleUpdateTeamEvent.observe(this, EventObserver {
            resultIntent.putExtra(MODIFIED_TEAM_DETAILS, it)
            resultIntent.putExtra(CURRENT_USER, manageTeamViewModel.userId())
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })

        // No top-level destinations are given, so pressing up at the graph's start cannot navigate
        // further and falls back to finishing the activity.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                finish()
                true
            }
            .build()

        toolbar = findViewById<Toolbar>(R.id.manage_team_toolbar)!!
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

        // Tablet and phone layouts use different toolbar styles
        if (ScreenLayoutUtils.isTabletLayout(this)) {
            setupToolbarStyleForTablet()
        } else {
            setupToolbarStyle()
        }
        findViewById<TextView>(R.id.offline_text)!!.text = resources.getString(R.string.device_is_offline)
        handleConnectivity()
    }

    /**
     * Dispatches on the menu item's title compared with localized strings, so titles must match
     * these resources exactly; a title that matches none does nothing.
     */
    private fun handleActionsPopupMenu(
        title: String,
        teamMemberSelected: DraftTeamMember,
    ) {
        when {
            title == getString(R.string.manage_role) -> {
                manageTeamViewModel.manageTeamMember(teamMemberSelected)
                val action =
                    ManageTeamFragmentDirections.actionManageTeamFragmentToSwitchRoleFragment(
                        teamMemberSelected, ManageRoleStatus.MANAGE_ROLE
                    )
                navController.navigate(action)
            }
            title == getString(R.string.menu_delete) -> {
                // Clears earlier observers first, so repeated delete taps do not stack observers
                // that each capture a different member. The new observer still sees the value set
                // by the call below, because LiveData delivers its current value when observation
                // starts.
                manageTeamViewModel.deleteTeamMemberEvent.removeObservers(this)
                manageTeamViewModel.maybeDeleteTeamMember(teamMemberSelected)
                manageTeamViewModel.deleteTeamMemberEvent.observe(this, EventObserver {
                    when (it) {
                        // Only the WithAlert outcome is handled here. The dialog's positive button
                        // performs the deletion for the captured member, and cancel just
                        // dismisses.
                        DeletionEventHandling.WithAlert -> {
                            val alertDialog = AlertDialog.Builder(this)
                                .setTitle(this.resources.getString(R.string.delete_user))
                                .setMessage(this.resources.getString(R.string.remove_user_warning))
                                .setPositiveButton(R.string.delete_user) { dialog, which ->
                                    manageTeamViewModel.deleteTeamMember(teamMemberSelected)
                                }
                                .setNegativeButton(R.string.cancel) { dialog, which ->
                                }
                                .create()
                            alertDialog.show()
                        }
                        else -> {}
                    }
                })
            }
            // The reset-password destination receives the member together with currentTeamId.
            title == getString(R.string.reset_password) -> {
                val action =
                    ManageTeamFragmentDirections.actionManageTeamFragmentToResetMemberPasswordDialogFragment(
                        teamMemberSelected, currentTeamId
                    )
                navController.navigate(action)
            }
        }
    }


    /**
     * Returns true when userId is the member the view model currently highlights, and then also
     * records the tapped position. Any other user returns false and leaves the position unchanged.
     */
    override fun isTeamMemberDoubleSelected(
        userId: String,
        position: Int
    ): Boolean {
        if (manageTeamViewModel.memberHighlight.value == userId) {
            manageTeamViewModel.memberHighlightPosition.value = position
            return true
        }
        return false
    }

    /**
     * Tablet layouts show an anchored popup menu of actions, while phone layouts navigate to a
     * separate action destination carrying the member and team id.
     */
    override fun teamMemberSelected(teamMemberSelected: DraftTeamMember, clickedView: View) {
        if (ScreenLayoutUtils.isTabletLayout(this)) {
            PopupMenu(this, clickedView).apply {
                inflate(R.menu.mange_team_action_menu)
                setOnMenuItemClickListener {
                    handleActionsPopupMenu(
                        it.title.toString(),
                        teamMemberSelected
                    )
                    return@setOnMenuItemClickListener true
                }
                setForceShowIcon(true)
                // The 'Reset Password' option is not offered when SSO is in use
                if (manageTeamViewModel.isSSO)
                    this.menu.removeItem(R.id.reset_password)
            }.show()
        } else {
            val action =
                ManageTeamFragmentDirections.actionManageTeamFragmentToManageTeamAction(
                    teamMemberSelected, currentTeamId
                )
            navController.navigate(action)
        }
    }

    /**
     * On phones, the start fragment gets a close icon, the reset-password dialog hides the
     * toolbar, and every other destination shows a back arrow.
     */
    private fun setupToolbarStyle() {
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.manage_team_fragment -> {
                    toolbar.visibility = View.VISIBLE
                    toolbar.navigationIcon =
                        resources.getDrawable(R.drawable.ic_close_black, theme)
                }
                R.id.resetMemberPasswordDialogFragment -> {
                    toolbar.visibility = View.GONE
                }
                else -> {
                    toolbar.visibility = View.VISIBLE
                    toolbar.navigationIcon =
                        resources.getDrawable(R.drawable.ic_arrow_back_black, theme)
                }
            }
        }

        // Any toolbar menu item click closes the activity without setting a result.
        toolbar.setOnMenuItemClickListener {
            finish()
            true
        }
    }

    /**
     * The menu is cleared before team_detail_toolbar is inflated, so the show and enable methods
     * below find their items in this menu. The member search destination only hides the apply
     * button and keeps whatever navigation icon was set before.
     */
    private fun setupToolbarStyleForTablet() {
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.team_detail_toolbar)
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.manage_team_fragment -> {
                    toolbar.navigationIcon =
                        resources.getDrawable(R.drawable.ic_close_black, theme)
                    showUpdateButton(false)
                    showApplyButton(false)
                    toolbar.visibility = View.VISIBLE
                }
                R.id.member_search_fragment -> {
                    showApplyButton(false)
                    toolbar.visibility = View.VISIBLE
                }
                R.id.resetMemberPasswordDialogFragment -> {
                    toolbar.visibility = View.GONE
                }
                else -> {
                    toolbar.navigationIcon =
                        resources.getDrawable(R.drawable.ic_arrow_back_black, theme)
                    toolbar.visibility = View.VISIBLE
                }
            }
        }

        toolbar.setOnMenuItemClickListener {
            finish()
            true
        }
    }

    /**
     * Each of these toolbar helpers requires the current toolbar menu to contain the looked-up
     * item.
     */
    override fun showSaveButton(visible: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_save).isVisible = visible
    }

    override fun showUpdateButton(visible: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_update).isVisible = visible
    }

    override fun showApplyButton(visible: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_apply).isVisible = visible
    }

    override fun enableSaveButton(enable: Boolean) {
        toolbar.menu.findItem(R.id.menu_item_save).isEnabled = enable
    }

    /**
     * Creates a fresh monitor on each call and stores it for stopHandleConnectivity. Each network
     * state is pushed into the view model, and the offline banner is shown only while no network
     * is available.
     */
    fun handleConnectivity() {
        val noInternetConstraint: ConstraintLayout = findViewById<ConstraintLayout>(R.id.no_internet_manage_team)!!
        connectionLiveData = ConnectionStateMonitor(this)
        connectionLiveData.observe(this) { isNetworkAvailable ->
            manageTeamViewModel.setInternetConnection(isNetworkAvailable)
            isNetworkAvailable.run {
                if (this)
                    noInternetConstraint.visibility = View.GONE
                else
                    noInternetConstraint.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Must follow handleConnectivity, since connectionLiveData is lateinit. It hides the banner
     * and detaches this activity's observers from the current monitor.
     */
    fun stopHandleConnectivity() {
        val noInternetConstraint: ConstraintLayout = findViewById<ConstraintLayout>(R.id.no_internet_manage_team)!!
        noInternetConstraint.visibility = View.GONE
        connectionLiveData.removeObservers(this)
    }

    override fun setupTitle(title: String) {
        toolbar.title = title
    }

    /**
     * Shared result intent; the update-event observer writes its extras and then passes it to
     * setResult.
     */
    val resultIntent = Intent()

    /**
     * Keys and a request code exchanged with callers of this activity; of the keys, only
     * MODIFIED_TEAM_DETAILS and CURRENT_USER are written here.
     */
    companion object {
        const val MANAGE_TEAM_ACTIVITY_CODE = 20209

        const val MODIFIED_TEAM_DETAILS = "modifiedTeamDetails"
        const val MANAGE_TEAM_STATUS = "manageTeamStatus"
        const val CURRENT_TEAM = "currentTeam"
        const val CURRENT_USER = "currentUserId"
    }
}
