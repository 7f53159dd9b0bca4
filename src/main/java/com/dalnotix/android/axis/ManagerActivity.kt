/*
 * Hosts the manager screens for one team course, assignee, pending-approvals list or reporting
 * course inside a single navigation host. onCreate reads the launch intent's extras, builds
 * ManagerViewModel through a factory that receives that data, and then either builds the
 * navigation graph at once or lets the view model load data first; its activitySelectionEvent
 * later calls setUpNavGraph. Observers link network and connection state to the progress bar and
 * the offline banner. Result flags build up in one shared intent that is handed back to the
 * caller. Fragments call the public methods to style the toolbar and the submit button.
 */
package com.dalnotix.android.axis

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.learning.ManagerActivityDataSelected
import com.dalnotix.android.axis.learning.ManagerActivityDestination
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.IntentExtras
import app.databinding.ActivityManagerBinding

class ManagerActivity : LoggedInActivity() {

    companion object {
        /**
         * Intent extra keys that the launching screen uses to pass this activity its input data.
         */
        const val REPORTING_COURSE_DATA = "REPORTING_COURSE_DATA"
        const val TEAM_ROLE = "TEAM_ROLE"
        const val SELECTED_TEAM_COURSE_DATA = "TEAM_COURSE_DATA"
        const val COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA =
            "COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA"
        const val REFRESH_ACTIVE_TEAM_COURSES = "REFRESH_ACTIVE_TEAM_COURSES"
        const val REFRESH_COMPLETED_TEAM_COURSES = "REFRESH_COMPLETED_TEAM_COURSES"
        const val ASSIGNED_COURSE_COUNT = 100

        /**
         * Keys used for result flags and notification payloads; REFRESH_UPDATES is put into every
         * result intent.
         */
        const val REFRESH_UPDATES = "com.dalnotix.android.axis.REFRESH_UPDATES"
        const val MANAGER_DETAIL_ACTIVITY_CODE = 20203
        const val ALERT_NOTIFICATION_DATA = "com.dalnotix.android.axis.ALERT_DATA"
        const val REFRESH_APPROVALS_DATA = "com.dalnotix.android.axis.REFRESH_APPROVALS_DATA"
        private const val ASSIGNEE_DETAIL_FRAGMENT_ARG = "teamCourseAssignee"
        const val REMOTE_SIGN_OFF_NOTIFICATION =
            "com.dalnotix.android.axis.REMOTE_SIGN_OFF_NOTIFICATION"
        const val REMOTE_SIGN_OFF_UPDATE =
            "com.dalnotix.android.axis.REMOTE_SIGN_OFF_UPDATE"
        const val OFFER_IN_APP_REVIEW = "OFFER_IN_APP_REVIEW"
    }

    /**
     * Read from the launch intent, and replaced when the view model emits an ASSIGNEE_DETAILS
     * selection; while non-null, setUpNavGraph starts at the assignee detail screen.
     */
    private var courseAssigneeDetailData: TeamCourseAssignee? = null
    private lateinit var binding: ActivityManagerBinding
    private var teamCourseData: TeamCourseData? = null
    private var currentUserRole: String? = null
    private var alertNotificationData: Update? = null
    private var reportingCourseData: ReportingCourseData? = null
    private var ugcStep: CoachingApprovalsSingleStepData? = null
    /**
     * Assigned only in setUpNavGraph, so any use of it must come after that method has run.
     */
    private lateinit var navController: NavController

    private lateinit var managerModel: ManagerViewModel

    /**
     * A single intent that all result flags are added to; flags are never removed, so each
     * setResult call returns every flag set so far.
     */
    private val resultIntent: Intent = Intent()
        .putExtra(REFRESH_UPDATES, true)

    private var factory: ManagerViewModelProviderFactory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated, for example after a rotation,
        // so the screen-view event is logged only on first creation.
        if (savedInstanceState == null) {
            logManagerActivityAnalyticsEvent(
                EventTypes.TRAINEE_DETAILS_EVENTS,
                TraineeDetailsEvents.SCREEN_NAME.lookupKey
            )
        }

        // The portrait lock depends on a boolean resource, so it can differ between device
        // configurations.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        binding = ActivityManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        teamCourseData = IntentExtras.getExtra(
            intent,
            SELECTED_TEAM_COURSE_DATA,
            TeamCourseData::class.java
        )
        currentUserRole = intent.getStringExtra(TEAM_ROLE)
        alertNotificationData = IntentExtras.getExtra(
            intent,
            ALERT_NOTIFICATION_DATA,
            Update::class.java
        )
        // The assignee from a remote sign-off notification; when present it makes the assignee
        // detail screen the start destination.
        courseAssigneeDetailData = IntentExtras.getExtra(
            intent,
            REMOTE_SIGN_OFF_NOTIFICATION,
            TeamCourseAssignee::class.java
        )

        reportingCourseData = IntentExtras.getExtra(
            intent,
            REPORTING_COURSE_DATA,
            ReportingCourseData::class.java
        )
        ugcStep = IntentExtras.getExtra(
            intent,
            COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA,
            CoachingApprovalsSingleStepData::class.java
        )

        val localNotificationManager =
            (applicationContext as DalnotixApplication).localNotificationsManager
        val orgFeatures = OrgFeaturesLiveData.get(applicationContext)

        val repository =
            ServiceLocator.instance(this).getRepository(DalnotixRepository.Type.LEARNING)
        // The factory passes the intent data into the view model's constructor; ViewModelProvider
        // uses the factory only when no view model exists yet for this activity.
        factory = ManagerViewModelProviderFactory(
            teamCourseData, currentUserRole, alertNotificationData, localNotificationManager,
            orgFeatures, repository as LearningRepository, this
        )
        // factory was assigned on the line above, so it is non-null here.
        managerModel = ViewModelProvider(this, factory!!).get(ManagerViewModel::class.java)
        val update: Update? = IntentExtras.getExtra(
            intent,
            REMOTE_SIGN_OFF_UPDATE,
            Update::class.java
        )
        // Stored on the view model on every creation; setStepDetails reads it later to pick a
        // step-critical step.
        managerModel.alertData = update
        // Chooses how the first screen is reached. Reporting data wins even when alert data is
        // also present. With neither, the graph is built now. With only alert data, the view model
        // works from the update and navigates through activitySelectionEvent.
        when {
            alertNotificationData == null && reportingCourseData == null -> {
                setUpNavGraph()
            }
            reportingCourseData != null -> {
                managerModel.getDataForReportingCourseAndNavigate(reportingCourseData!!)
            }
            else ->
                managerModel.getDataFromUpdateAndNavigate()
        }
        // Called after the view model exists, because each of these methods observes it.
        handleNetwork()
        supportActivityResultUpdates()
        setUpData()
    }

    /**
     * Forwards any extra params with the spread operator, so the analytics source receives them as
     * separate strings.
     */
    fun logManagerActivityAnalyticsEvent(eventType: EventTypes, lookupKey: String, vararg params: String) {
        DalnotixApplication.fromContext(this).logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(assets).getFirebaseAnalyticsEventWithParams(
                eventType,
                lookupKey,
                *params
            )
        )
    }

    private fun handleNetwork() {
        managerModel.teamCourseNetwork.observe(this) {
            when {
                it == NetworkState.LOADING -> {
                    binding.teamCoursesProgressBar.visibility = View.VISIBLE
                }
                it == NetworkState.LOADED -> {
                    binding.teamCoursesProgressBar.visibility = View.GONE
                }
                // Matches by building an error state with the emitted message and comparing the
                // two. The toast is shown only while the view model reports a connection, because
                // the offline case is already shown by the banner.
                it == NetworkState.error(it.msg) -> {
                    binding.teamCoursesProgressBar.visibility = View.GONE
                    val message = managerModel.internetConnection.value!!
                    if (message) {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.common_error_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        // When the connection returns, the team course is fetched again only if team course data
        // was passed in and no load has finished or is running. Example: a screen opened offline
        // has neither state, so reconnecting fetches it once, while a reconnect during LOADING
        // fetches nothing.
        val connectionStateMonitor = ConnectionStateMonitor(this)
        connectionStateMonitor.observe(this) {
            managerModel.internetConnection.value = it
            if (it) {
                binding.noInternetManager.root.visibility = View.GONE
                val isTeamCoursesLoaded =
                    managerModel.teamCourseNetwork.value == NetworkState.LOADED
                val isTeamCoursesLoading =
                    managerModel.teamCourseNetwork.value == NetworkState.LOADING
                if (!isTeamCoursesLoaded && !isTeamCoursesLoading && teamCourseData != null) {
                    managerModel.getTeamCourse()
                }
            } else {
                // Offline, the progress bar is hidden so it does not spin behind the banner.
                binding.noInternetManager.root.visibility = View.VISIBLE
                binding.teamCoursesProgressBar.visibility = View.GONE
            }
        }
    }

    private fun setUpData() {
        // Navigating here uses navController, which exists only if setUpNavGraph ran earlier in
        // onCreate.
        managerModel.getSelectedTeamCourseAssignee()?.let {
            val action =
                ManagerDetailFragmentDirections.actionManagerDetailToAssigneeDetail(it)

            // Marks that an app review should be offered when this screen exits; the
            // offerAppReview observer then adds the matching result flag.
            managerModel.setAppReviewOnExit(true)
            navController.navigate(action)
        }

        managerModel.activitySelectionEvent.observe(
            this,
            EventObserver<ManagerActivityDataSelected> {
                when (it.destinationType) {
                    // Stores the selected assignee only when the payload has that type, and then
                    // rebuilds the graph so its start destination follows the stored data.
                    ManagerActivityDestination.ASSIGNEE_DETAILS -> {
                        if (it.detail is TeamCourseAssignee) {
                            courseAssigneeDetailData = it.detail
                        }
                        setUpNavGraph()
                    }
                    // Rebuilds the graph; its start destination follows whichever of
                    // courseAssigneeDetailData or alertNotificationData is set.
                    ManagerActivityDestination.PENDING_APPROVALS -> {
                        setUpNavGraph()
                    }
                    ManagerActivityDestination.ERROR -> {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.common_error_message),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The result already holds REFRESH_APPROVALS_DATA, so the caller is still
                        // asked to refresh after the error.
                        finish()
                    }
                    else -> {
                    }
                }
            }
        )

        // Shares the progress bar with the team course load; any state other than LOADING hides
        // it.
        managerModel.getItemRequestNetworkState().observe(
            this,
            Observer {
                if (it == NetworkState.LOADING) {
                    binding.teamCoursesProgressBar.visibility = View.VISIBLE
                } else {
                    binding.teamCoursesProgressBar.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Start destination priority: assignee detail, then pending approvals when alert data exists,
     * then the manager detail screen. Each call inflates a new graph and connects the toolbar to
     * it again.
     */
    private fun setUpNavGraph() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_manager_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        val navGraph = navController.navInflater.inflate(R.navigation.manager_detail_nav_graph)

        if (courseAssigneeDetailData != null) {
            // Step selection is done before the graph is set, so the view model already holds it
            // when the assignee detail screen opens.
            setStepDetails()
            navGraph.setStartDestination(R.id.assigneeDetailFragment)
            val bundle = Bundle()
            bundle.putParcelable(ASSIGNEE_DETAIL_FRAGMENT_ARG, courseAssigneeDetailData)
            navController.setGraph(graph = navGraph, startDestinationArgs = bundle)
        } else if (alertNotificationData != null) {
            navGraph.setStartDestination(R.id.pendingApprovalsFragment)
            navController.graph = navGraph
            // Acts once: after the first value it removes itself. Example: one pending assignee
            // opens its detail with value[0], while zero, three or a null list keep pending
            // approvals as the start.
            val liveDataObserver = object : Observer<List<TeamCourseAssignee>?> {
                override fun onChanged(value: List<TeamCourseAssignee>?) {
                    // With a single pending assignee, open its detail directly
                    if (value?.size == 1) {
                        setStepDetails()
                        navGraph.setStartDestination(R.id.assigneeDetailFragment)
                        val bundle = Bundle()
                        bundle.putParcelable(ASSIGNEE_DETAIL_FRAGMENT_ARG, value[0])
                        navController.setGraph(graph = navGraph, startDestinationArgs = bundle)
                    } else {
                        navGraph.setStartDestination(R.id.pendingApprovalsFragment)
                        navController.graph = navGraph
                    }

                    managerModel.pendingCourseData.removeObserver(this)
                }
            }

            // The observer is registered before the fetch starts, so the fetched list reaches it.
            managerModel.pendingCourseData.observe(this, liveDataObserver)
            managerModel.fetchPendingApprovalsData()
        } else {
            navGraph.setStartDestination(R.id.managerDetailFragment)
            navController.graph = navGraph
        }

        // The fallback runs when the nav controller cannot navigate up, for example at the start
        // destination, and passes the up action to the activity.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                onNavigateUp()
            }.build()
        NavigationUI.setupWithNavController(
            binding.managerToolbar,
            navController,
            appBarConfiguration
        )
    }

    /**
     * Every flag is added to the same resultIntent. Example: after an active-course refresh and an
     * app-review offer, the caller receives REFRESH_UPDATES, REFRESH_APPROVALS_DATA,
     * REFRESH_ACTIVE_TEAM_COURSES and OFFER_IN_APP_REVIEW, all set to true.
     */
    private fun supportActivityResultUpdates() {
        managerModel.shouldRefreshActiveCourses.observe(this) {
            if (it) {
                resultIntent.putExtra(REFRESH_ACTIVE_TEAM_COURSES, true)
                setResult(RESULT_OK, resultIntent)
            }
        }

        managerModel.shouldRefreshCompletedCourses.observe(this) {
            if (it) {
                resultIntent.putExtra(REFRESH_COMPLETED_TEAM_COURSES, true)
                setResult(RESULT_OK, resultIntent)
            }
        }

        managerModel.offerAppReview.observe(this) {
            if (it) {
                resultIntent.putExtra(OFFER_IN_APP_REVIEW, true)
                setResult(RESULT_OK, resultIntent)
            }
        }
        // Always ask the caller to refresh approvals data.
        resultIntent.putExtra(REFRESH_APPROVALS_DATA, true)
        // The result is set during setup, so leaving at once still returns RESULT_OK with the
        // refresh flags.
        setResult(RESULT_OK, resultIntent)
    }

    fun hideSubmitButton() {
        // INVISIBLE keeps the button's layout space, so the content around it does not shift.
        binding.buttonSubmit.visibility = View.INVISIBLE
    }

    fun showSubmitButton(submit: (View) -> Unit) {
        binding.buttonSubmit.visibility = View.VISIBLE
        // Each call replaces the previous click listener, so only the latest submit action runs.
        binding.buttonSubmit.setOnClickListener {
            submit(it)
        }
    }

    /**
     * The defaults reset the toolbar: empty title, no background on both the toolbar and its
     * container, a neutral text colour and a back arrow.
     */
    fun styleToolbar(
        title: String = "",
        backGround: Drawable? = null,
        textColor: Int = resources.getColor(R.color.neutral_900, theme),
        navigationIcon: Drawable = resources.getDrawable(R.drawable.ic_arrow_back_black, theme)
    ) {
        binding.toolbarTitle.text = title
        binding.managerToolbar.background = backGround
        binding.toolbarContainer.background = backGround
        binding.toolbarTitle.setTextColor(textColor)
        binding.managerToolbar.navigationIcon = navigationIcon
    }

    fun setNavigationOnClickListener(listener: View.OnClickListener) {
        binding.managerToolbar.setNavigationOnClickListener(listener)
    }

    /**
     * Selects the matching course step and assignment in the view model for a
     * sign-off step or a step-critical alert about a single course step.
     */
    internal fun setStepDetails() {
        // Coaching and feedback sign-off step
        ugcStep?.let { step ->
            courseAssigneeDetailData?.courseAssignment?.steps?.singleOrNull { assignedStep ->
                assignedStep.assignedCourseStepId == step.stepData.courseStepId
            }?.let { assignedStep ->
                managerModel.setSelectedUgcCourseStep(step)
                // Reached only when exactly one assigned step matches the sign-off step's
                // courseStepId; singleOrNull returns null for zero or several matches, and then
                // nothing is selected. The lookup could only match if courseAssigneeDetailData was
                // non-null.
                managerModel.setSelectedCourseAssignment(courseAssigneeDetailData!!.courseAssignment)
            }
        }

        // Step-critical alert
        managerModel.alertData?.let { alertData ->
            val stepId = alertData.activitiesList.firstOrNull()
                ?.dalnotix?.extra?.assignedCourseStepId
            // All three must hold: the alert is step-critical, it has exactly one activity, and
            // that activity carries a step id. Example: an alert with two activities selects
            // nothing, even when the first activity has a step id.
            if (alertData.isStepCriticalAlert() &&
                alertData.activitiesList.size == 1 &&
                stepId != null
            ) {
                courseAssigneeDetailData?.courseAssignment?.steps?.singleOrNull {
                    it.assignedCourseStepId == stepId
                }?.run {
                    // Runs only for a single matching assigned step, the same singleOrNull rule as
                    // the sign-off branch; that step and its assignment are then selected
                    // together.
                    managerModel.setSelectedCourseStep(this)
                    managerModel.setSelectedCourseAssignment(courseAssigneeDetailData!!.courseAssignment)
                }
            }
        }
    }
}
