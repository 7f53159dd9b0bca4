/*
 * Runs a course-assignment flow as a navigation graph, starting it with an optional team taken
 * from the launching intent. Fragments reach shared selection state through the two checklist
 * listener interfaces this activity implements, and each of those methods forwards to one of two
 * shared view models. A destination listener sets the toolbar's visibility and menu for each
 * screen, and a connectivity observer feeds online state into all three view models and toggles
 * the offline banner. In onCreate, navController, toolbar and model must be assigned before
 * setupToolbarStyle runs, because its listeners read them.
 */
package com.dalnotix.android.axis

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.AssigneesHelperToCheckListListener
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.android.axis.learning.viewmodel.SharedAssignAssigneesViewModel
import com.dalnotix.android.axis.learning.viewmodel.SharedSearchCoursesViewModel
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.IntentExtras
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class AssignCourseActivity : LoggedInActivity(),
  AssigneesHelperToCheckListListener,
  CoursesHelperToCheckListListener {
  private lateinit var navController: NavController
  /**
   * Assigned once in onCreate and then handed to ViewModelProvider, which is why that call uses
   * !!.
   */
  private var factory: AssignCourseViewModelProviderFactory? = null
  private lateinit var model: AssignCourseViewModel
  private lateinit var modelSharedAssignees: SharedAssignAssigneesViewModel
  private lateinit var modelSharedCourses: SharedSearchCoursesViewModel
  /**
   * Lateinit, so reading it before onCreate assigns it throws
   * UninitializedPropertyAccessException.
   */
  public lateinit var toolbar: Toolbar

  companion object {
    /**
     * Used as the key for the intent extra and also for the navigation graph's start argument.
     */
    const val ASSIGN_COURSE_TEAM = "ASSIGN_COURSE_TEAM"
    const val ASSIGN_COURSE_ACTIVITY_CODE = 1066
  }

  /**
   * Clearing first keeps repeated destination changes from stacking duplicate cancel items in the
   * menu.
   */
  private fun displayToolbarWithCancelIcon() {
    toolbar.visibility = View.VISIBLE
    toolbar.menu.clear()
    toolbar.inflateMenu(R.menu.assign_course_cancel)
  }

  /**
   * Builds the event under the ASSIGN_COURSE_EVENT type, spreading valueParams through as varargs,
   * and hands it to the application for logging.
   */
  fun logAnalyticsAssignCourseEvents(eventName: String, vararg valueParams: String) {
    val firebase =
      AnalyticsDataSource.getInstance(assets)
        .getFirebaseAnalyticsEventWithParams(
          EventTypes.ASSIGN_COURSE_EVENT, eventName,
          *valueParams
        )

    DalnotixApplication.from(this).logFirebaseEventWithParams(firebase)
  }

  private fun setupToolbarStyle() {
    navController.addOnDestinationChangedListener { _, destination, _ ->
      when (destination.id) {
        R.id.assignCourseSearch,
        R.id.assignAssigneesSearch, -> {
          toolbar.visibility = View.GONE
        }
        R.id.addAssignees,
        R.id.addSupervisors,
        R.id.reviewCourse, -> {
          displayToolbarWithCancelIcon()
        }
        // Hides the up arrow on this screen, so the cancel menu item is the only way out of the
        // flow.
        R.id.assignCourseFragment -> {
          displayToolbarWithCancelIcon()
          toolbar.navigationIcon = null
        }
        else -> {
          toolbar.visibility = View.VISIBLE
          toolbar.menu.clear()
        }
      }
    }

    // Any menu item tap ends the activity. The exit event is logged only when teamsFlag holds
    // Enabled, and !! throws if the flag has not emitted yet.
    toolbar.setOnMenuItemClickListener {
      if (model.teamsFlag.value!!.data
        is TeamsFeatureStatus.Enabled
      ) {
        logAnalyticsAssignCourseEvents(AssignCourseEvents.EXIT_ASSIGN_COURSE_FLOW.lookupKey)
      }
      finish()
      true
    }

    toolbar.setNavigationOnClickListener { navController.navigateUp() }
  }

  /**
   * Compares with equals against the single highlighted course, so a null highlight gives false.
   */
  override fun isDoubleCourseSelected(course: PublishedCourse): Boolean {
    return modelSharedCourses.highlightedCourse.value == course
  }

  override fun removeCourseFromCheckList(course: PublishedCourse) {
    modelSharedCourses.removeCourseFromMarkList(course)
  }

  override fun searchCheckCourse(course: PublishedCourse): Boolean {
    return modelSharedCourses.checkedCoursesList.contains(course)
  }

  override fun addToCheckList(course: PublishedCourse) {
    modelSharedCourses.addCourseToMarkList(course)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Locks orientation only on configurations whose resources set portrait_only to true.
    if (resources.getBoolean(R.bool.portrait_only)) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    setContentView(R.layout.assign_course_activity)
    val navHostFragment =
      supportFragmentManager
        .findFragmentById(R.id.assign_course_nav_host_fragment) as NavHostFragment

    navController = navHostFragment.navController
    // The team may be absent; a null is then placed in the bundle and the start destination
    // receives a null argument.
    val courseTeam =
      IntentExtras.getExtra(intent, ASSIGN_COURSE_TEAM, Team::class.java) as Team?
    // Start the navigation graph with the required team
    val bundle =
      Bundle().apply { putParcelable(ASSIGN_COURSE_TEAM, courseTeam) }
    navController.setGraph(R.navigation.assign_course_nav_graph, bundle)

    // Without top-level destinations, up navigation falls back to the activity's own handling
    val appBarConfiguration =
      AppBarConfiguration.Builder()
        .setFallbackOnNavigateUpListener { onNavigateUp() }
        .build()

    // The !! fails at once if the layout lacks the toolbar, rather than at first use.
    toolbar = findViewById<Toolbar>(R.id.assign_course_toolbar)!!
    NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

    val orgFeaturesLiveData = OrgFeaturesLiveData.get(applicationContext)
    val repository =
      ServiceLocator.instance(this)
        .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository

    factory =
      AssignCourseViewModelProviderFactory(repository, orgFeaturesLiveData)
    model =
      ViewModelProvider(
        this,
        factory!!
      ).get(AssignCourseViewModel::class.java)

    // Built with the default factory and scoped to this activity, so selections outlive individual
    // fragment destinations.
    modelSharedAssignees = ViewModelProvider(this).get(SharedAssignAssigneesViewModel::class.java)
    modelSharedCourses = ViewModelProvider(this).get(SharedSearchCoursesViewModel::class.java)

    setupToolbarStyle()

    findViewById<TextView>(R.id.offline_text)!!.text =
      resources.getString(R.string.device_is_offline)
    val layoutOfflineMode =
      findViewById<ConstraintLayout>(R.id.no_internet_course_detail)!!

    // Each connectivity change updates the main model and both shared models before the banner is
    // toggled.
    ConnectionStateMonitor(this).observe(this) { isConnected ->
      model.setInternetConnection(isConnected!!)
      modelSharedAssignees.internetConnection.value = isConnected
      modelSharedCourses.internetConnection.value = isConnected

      // The banner shows only when offline; a null state leaves it unchanged.
      when (isConnected) {
        true -> layoutOfflineMode.visibility = View.GONE
        false -> layoutOfflineMode.visibility = View.VISIBLE
        else -> {
        }
      }
    }
  }

  override fun addAssigneeUserToMarkList(user: User) {
    modelSharedAssignees.addAssigneeUserToMarkList(user)
  }

  override fun removeAssigneeUserFromMarkList(user: User) {
    modelSharedAssignees.removeAssigneeUserFromMarkList(user)
  }

  override fun searchCheckUser(user: User): Boolean {
    return modelSharedAssignees.checkedAssigneesUserList.contains(user)
  }

  override fun addSupervisorToMarkList(user: User) {
    modelSharedAssignees.addSupervisorToMarkList(user)
  }

  /**
   * Auto-selects the whole team once. It runs only when nothing is checked yet and reloadList is
   * true, and it then posts false. For example, a first call with 3 members checks all 3, and
   * later calls do not re-select them even after the user unchecks everyone.
   */
  override fun checkAllTeamMembersFirstTime(teamList: MutableList<TeamMember>) {
    if (modelSharedAssignees.checkedAssigneesTeamMemberList.size == 0) {
      if (modelSharedAssignees.reloadList.value!!) {
        teamList.forEach { teamMember -> modelSharedAssignees.addAssigneeToMarkList(teamMember) }
        modelSharedAssignees.reloadList.postValue(false)
      }
    }
  }

  /**
   * Checking a member also takes it out of the search set; removeFromCheckedList reverses both
   * steps.
   */
  override fun addToCheckList(teamMember: TeamMember) {
    modelSharedAssignees.addAssigneeToMarkList(teamMember)
    modelSharedAssignees.removeFromSearch(teamMember)
  }

  /**
   * Answers the query and also syncs the search set as a side effect. A checked member is removed
   * from search and gives true; an unchecked one is added back and gives false.
   */
  override fun searchAssigneesChecked(teamMember: TeamMember): Boolean {
    return if (modelSharedAssignees.checkedAssigneesTeamMemberList.contains(teamMember)) {
      modelSharedAssignees.removeFromSearch(teamMember)
      true
    } else {
      modelSharedAssignees.addToSearch(teamMember)
      false
    }
  }

  override fun removeFromCheckedList(teamMember: TeamMember) {
    modelSharedAssignees.removeAssigneeFromMarkList(teamMember)
    modelSharedAssignees.addToSearch(teamMember)
  }

  /**
   * True only for the one member currently held as highlighted, matched by equals.
   */
  override fun isDoubleSelected(teamMember: TeamMember): Boolean {
    return modelSharedAssignees.highlightedTeamMember.value == teamMember
  }

  /**
   * Supervisor selection is kept in its own list, separate from the assignee users that
   * searchCheckUser checks.
   */
  override fun searchCheckUserSupervisor(supervisorUser: User): Boolean {
    return modelSharedAssignees.checkedSupervisorList.contains(supervisorUser)
  }

  override fun removeSupervisorFromMarkList(user: User) {
    modelSharedAssignees.removeSupervisorFromMarkList(user)
  }
}
