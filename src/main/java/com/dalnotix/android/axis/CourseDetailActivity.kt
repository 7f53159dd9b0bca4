/*
 * Shows one course assignment inside a navigation host fragment. The course can come as an object
 * in the launching intent, as an id that the view model fetches, or both. Each course that
 * arrives, from the intent or from courseAssignmentResult, passes through displayData, which
 * rebuilds the nav graph and the toolbar and logs analytics. Network state drives the progress
 * bar, and an "Unauthorized" failure opens a dialog that closes the screen. onPause adds the
 * current course to, or deletes it from, the jumpBackIn collection, and finish tells the caller
 * whether its list should refresh.
 */
package com.dalnotix.android.axis

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.databinding.CourseDetailBinding
import com.dalnotix.android.utils.IntentExtras
import app.firebase.FirebaseManager
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.isCoachingCourse
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.home.firestoreDatabase.FirestoreOperation
import com.dalnotix.android.utils.getExtra
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

class CourseDetailActivity : LoggedInActivity() {
    /**
     * Taken from SELECTED_COURSE_ID. It is used for the first fetch, for the retry after the
     * device comes back online, and as the key deleted in onPause after an unauthorized load.
     */
    private var courseId: String? = null
    private var firebaseManager: FirebaseManager? = null
    private var factory: CourseDetailViewModelProviderFactory? = null
    /**
     * Set only by the network-state observer when the failure message is "Unauthorized", and read
     * in onPause.
     */
    private var removeCourseFromDatabase: Boolean = false

    private lateinit var model: CourseDetailViewModel
    /**
     * Null before onCreate inflates it and after onDestroy. The binding getter throws in those
     * windows, so only setLayoutDirection and updateToolBar check _binding first.
     */
    private var _binding: CourseDetailBinding? = null
    private val binding: CourseDetailBinding
        get() {
            return _binding!!
        }

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = applicationContext
        // Kept for onPause, which skips every Firestore write when jumpBackInCollection is null.
        firebaseManager = FirebaseManager.getOrCreate(context)

        // Resource-driven portrait lock. setVideoOrientation can change it later.
        if (resources.getBoolean(R.bool.portrait_only)) {
            this@CourseDetailActivity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Both extras may be present. The course object is drawn at once, and the id starts a
        // fetch whose result replaces it.
        val course: CourseAssignment? =
            IntentExtras.getExtra(this.intent, SELECTED_ASSIGNED_COURSE, CourseAssignment::class.java)
        courseId = this.intent.getStringExtra(SELECTED_COURSE_ID)
        val learningRepository =
            ServiceLocator.instance(this).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        val liveData = OrgFeaturesLiveData.get(context)

        factory =
            CourseDetailViewModelProviderFactory(
                course,
                learningRepository,
                liveData,
                firebaseManager
            )

        // ViewModelProvider hands back the existing model after a configuration change, so the
        // factory arguments only matter on first creation.
        model = ViewModelProvider(this, factory!!)
            .get<CourseDetailViewModel>(CourseDetailViewModel::class.java)

        // Must come before setUpNavigationAndToolbar and displayData, because both use
        // binding.courseToolbar.
        this._binding = CourseDetailBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())


        // Initialises the lateinit navController before displayData reads currentDestination from
        // it.
        setUpNavigationAndToolbar()

        if (course != null) {
            displayData(course)
        }
        if (courseId != null) {
            model.getAssignedCourse(courseId!!)
        }

        // Every fetched course goes through displayData, so each result rebuilds the graph again.
        model.courseAssignmentResult.observe(this, Observer { this.displayData(it!!) })
        // LOADING shows the bar and LOADED hides it. Any other state is treated as a failure: the
        // bar is hidden and the message is checked.
        model.courseAssignmentNetworkState.observe(this, Observer { networkState: NetworkState? ->
            if (networkState == NetworkState.LOADING) {
                binding.progressBar.setVisibility(View.VISIBLE)
            } else if (networkState == NetworkState.LOADED) {
                binding.progressBar.visibility = View.GONE
            } else {
                binding.progressBar.visibility = View.GONE
                // Only an exact "Unauthorized" message sets the flag and shows the dialog. Other
                // failures just hide the bar without telling the user.
                if (networkState!!.msg == "Unauthorized") {
                    removeCourseFromDatabase = true
                    displayPopUp()
                }
            }
        })
        // The intent course is passed so that the reconnect retry only happens when no course
        // object was supplied.
        setupInternetConnectionBanner(course)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    @SuppressLint("RestrictedApi")
    override fun onPause() {
        super.onPause()
        // Without a collection the method returns early, which also skips the unauthorized
        // deletion below.
        val collection = firebaseManager?.jumpBackInCollection ?: return
        val currentCourse = model.selectedCourseAssignment.value
        currentCourse?.let {
            // There are three outcomes. A started course, or a coaching course with media, that is
            // not completed is added. A completed course is deleted. Anything else, such as a
            // not-started course with no media, is left as it is.
            if (isStartedCourseOrCoachingCourseWithSubmittedMedia(currentCourse)) {
                model.storeCourseToDatabase(
                    FirestoreOperation.ADD,
                    collection,
                    currentCourse.assignedCourseId
                )
            } else {
                if (CourseAssignmentUtils.isAssignmentCompleted(currentCourse)) {
                    model.storeCourseToDatabase(
                        FirestoreOperation.DELETE,
                        collection,
                        currentCourse.assignedCourseId
                    )
                }
            }
        }

        // Remove the course when loading it was rejected as unauthorized
        if (removeCourseFromDatabase) {
            // Deletes by the intent id, apart from currentCourse, so it still runs when no course
            // was loaded.
            courseId?.let {
                model.storeCourseToDatabase(
                    FirestoreOperation.DELETE,
                    collection,
                    it
                )
            }
        }
    }

    private fun setupInternetConnectionBanner(data: CourseAssignment?) {
        val headsUpBannerText = resources.getString(R.string.device_is_offline)
        binding.noInternetView.offlineText.setText(headsUpBannerText)

        // Only true or false change the banner; a null value updates the model and leaves the
        // banner as it is.
        ConnectionStateMonitor(binding.root.context).observe(this) { isNetworkAvailable ->
            model.setInternetConnection(isNetworkAvailable)
            if (isNetworkAvailable == true) {
                binding.noInternetView.root.visibility = View.GONE
                // Example: the screen is launched with an id only, and the fetch fails while
                // offline. When the device reconnects, the status is FAILED, data is null and
                // courseId is set, so the course is fetched again.
                if (model.courseAssignmentNetworkState.value?.status == Status.FAILED && data == null && courseId != null) {
                    model.getAssignedCourse(courseId!!)
                }
            } else if (isNetworkAvailable == false) {
                binding.noInternetView.root.visibility = View.VISIBLE
            }
        }
    }

    /**
     * count is indexOf plus 1, so a step that is not in the list gives 0. For a course with 4
     * steps, the second step gives count 2 and total 5, which fill course_progress_text. With no
     * selected course, both values are null.
     */
    fun getStepCount(step: CourseAssignmentStep): Spanned {
        val count: Int? = model.selectedCourseAssignment.value?.steps?.indexOf(step)?.plus(1)
        val total: Int? = model.selectedCourseAssignment.value?.steps?.let { it.size.plus(1) }


        val steps = String.format(resources.getString(R.string.course_progress_text), count, total)
        return FormatHtmlString.fromHtml(resources.getString(R.string.course_step_count, steps))
    }

    /**
     * Does nothing while _binding is null, so callers can use it outside the binding's lifetime
     * without the getter throwing.
     */
    fun setLayoutDirection(isRtl: Boolean?) {
        when (_binding) {
            null -> {}
            else -> binding.courseContent.layoutDirection =
                if (isRtl == true) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
    }

    /** Restores the default up navigation of the toolbar. */
    fun resetToolbarNavigationListener() {
        // For fragments that replaced the handler through addToolbarNavigationListener and need
        // the usual back behaviour again.
        binding.courseToolbar.setNavigationOnClickListener { navigateUp() }
    }

    /**
     * Setting the graph again resets the back stack to the start destination, so fragments opened
     * earlier are dropped when a new course arrives.
     */
    private fun displayData(course: CourseAssignment) {
        setLayoutDirection(course.isRtl)
        setUpNavigationAndToolbar()
        // An equal graph is kept as it stands, so the course screen, which shows nothing before the
        // course arrives, is opened again with it.
        if (navController.currentDestination?.id == R.id.course_detail_fragment) {
            navController.navigate(R.id.course_detail_fragment, null, NavOptions.Builder().setPopUpTo(R.id.course_detail_fragment, true).build())
        }
        // Only logged for courses with no completion timestamp. It reads the title from
        // model.courseAssignment rather than from the parameter, and a null percentage becomes an
        // empty string.
        if (course.assigneeCompletionTimestamp == null) {
            val percentageComplete = model.percentage.value
            logAnalyticsCourseEvents(
                EventTypes.COURSE_DETAILS_EVENTS,
                CourseDetailsEvents.COURSE_TITLE.lookupKey,
                model.courseAssignment.value!!.title,
                String.format(
                    resources.getString(R.string.analytics_progress),
                    percentageComplete?.toString() ?: ""
                )

            )
        }


        // Set after setUpNavigationAndToolbar, whose NavigationUI setup installs its own listener,
        // so the toolbar's back button routes through navigateUp. This also overwrites any handler
        // added through addToolbarNavigationListener.
        binding.courseToolbar.setNavigationOnClickListener {
            navigateUp()
        }
    }

    /**
     * Also reached through the AppBarConfiguration fallback when NavigationUI cannot navigate up
     * itself.
     */
    override fun onNavigateUp(): Boolean {
        navigateUp()
        return super.onNavigateUp()
    }

    private fun navigateUp() {
        // Returns false at the graph's start destination, so back from there closes the activity.
        if (!navController.navigateUp()) {
            finish()
        }
    }

    override fun finish() {
        // COMPLETED_COURSE_SELECTED is echoed back to the caller. When neither branch below runs,
        // setResult is never called, and the caller gets the default result.
        val returnCourse = this.intent.getBooleanExtra(COMPLETED_COURSE_SELECTED, false)
        val data = Intent()
        if (returnCourse) {
            data.putExtra(COMPLETED_COURSE_SELECTED, true)
        }
        // Compares the intent course with the model's selected course. Example: launched with an
        // id only, a null extra against a loaded course counts as different, so REFRESH_COURSES is
        // sent.
        if (IntentExtras.getExtra(
                this.intent,
                SELECTED_ASSIGNED_COURSE,
                CourseAssignment::class.java
            ) != model.selectedCourseAssignment.value
        ) {
            data.putExtra(REFRESH_COURSES, true)
            setResult(Activity.RESULT_OK, data)
        } else if (returnCourse) {
            setResult(Activity.RESULT_OK, data)
        }

        super.finish()
    }

    @SuppressLint("RestrictedApi")
    private fun setUpNavigationAndToolbar() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.course_nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        val graph = navController.navInflater.inflate(R.navigation.course_detail_nav_graph)
        navController.graph = graph

        // If NavigationUI cannot go up, this calls the activity's onNavigateUp, which reaches
        // navigateUp and then finish.
        val appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener { onNavigateUp() }
            .build()
        binding.courseToolbar.let {
            NavigationUI.setupWithNavController(
                it,
                navController,
                appBarConfiguration
            )
        }


    }

    fun addToolbarNavigationListener(navigationHandler: () -> Unit) {
        binding.courseToolbar.setNavigationOnClickListener { navigationHandler() }
    }

    /**
     * The defaults give a white back arrow and a white title on neutral_900. A null title leaves
     * the current title in place, and the method does nothing while _binding is null.
     */
    fun updateToolBar(
        drawable: Drawable = resources.getDrawable(R.drawable.ic_arrow_back_white, theme),
        backGroundColor: Int = resources.getColor(R.color.neutral_900, theme),
        textColor: Int = resources.getColor(R.color.white, theme),
        title: String? = null
    ) {
        when (_binding) {
            null -> return
            else -> {
                binding.courseToolbar.navigationIcon = drawable
                binding.courseToolbar.setBackgroundColor(backGroundColor)
                binding.courseToolbar.setTitleTextColor(textColor)
                title?.let {
                    binding.courseToolbar.title = title
                }
            }
        }

    }

    /**
     * Reverses the default palette, putting neutral_900 text on white, with the caller's icon.
     */
    fun updateToolbarForWebView(title: String, icon: Int) {
        val toolbarIcon = resources.getDrawable(icon, theme)
        updateToolBar(
            drawable = toolbarIcon,
            backGroundColor = resources.getColor(R.color.white, theme),
            textColor = resources.getColor(R.color.neutral_900, theme),
            title = title
        )
    }

    /**
     * The default false shows the toolbar.
     */
    fun updateToolbarVisibility(hide: Boolean = false) {
        if (hide) {
            binding.courseToolbar.visibility = View.GONE
        } else {
            binding.courseToolbar.visibility = View.VISIBLE
        }
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity. The
     * onPause that follows deletes courseId because removeCourseFromDatabase is already set.
     */
    private fun displayPopUp() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.course_assignment_not_found_message))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.tablet_language_ok)
            ) { _, _ -> finish() }
        val alert = builder.create()
        alert.setTitle(getString(R.string.course_assignment_not_found_title))
        alert.show()
    }


    companion object {
        const val SELECTED_COURSE_ID = "SELECTED_COURSE_ID"
        const val COURSE_DETAIL_ACTIVITY_CODE = 2020
        const val REFRESH_COURSES = "REFRESH_COURSES"
        const val COMPLETED_COURSE_SELECTED = "COMPLETED_COURSE_SELECTED"
        const val SELECTED_ASSIGNED_COURSE = "SELECTED_ASSIGNED_COURSE"
    }


    /**
     * Function to handle the system UI visibility,
     * For api level 30 and above we use
     * WindowInsetsController else we make use of legacy call setSystemUiVisibility
     *
     * @param hide - Boolean if true - hides system UI else shows system UI
     *
     */
    @SuppressLint("InlinedApi")
    fun handleSystemUI(hide: Boolean) {
        window.decorView.let {
            if (
                Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.R
            ) {
                // Only the status bars are hidden or shown. A null controller means nothing
                // changes.
                it.windowInsetsController?.let { controller: WindowInsetsController ->
                    if (hide) controller.hide(WindowInsets.Type.statusBars())
                    else controller.show(WindowInsets.Type.statusBars())
                }
            } else {
                // SYSTEM_UI_FLAG_VISIBLE clears all flags, which removes the FULLSCREEN flag that
                // hides the status bar.
                @Suppress("Deprecation")
                it.systemUiVisibility = if (hide) View.SYSTEM_UI_FLAG_FULLSCREEN
                else View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    /**
     * Overrides the portrait lock from onCreate. With false, the sensor may pick any orientation.
     */
    fun setVideoOrientation(portraitOnly: Boolean) {
        this.requestedOrientation =
            if (portraitOnly) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Check if the course is started or if this is a coaching course whether there is UGC.  Since
     * media submission can occur in the coaching course before an assignment is started.
     *
     * Used to check if course should be added to FireStore
     * - We don't add the course if it has been completed or course hasn't even begun
     * - We add the course if it was started or, in the case of coaching courses, if it was not started but UGC was submitted
     *
     * @param course Course to check if it is started
     *
     * @return True if course was started or it is a coaching course with UGC, and it is not completed
     */
    private fun isStartedCourseOrCoachingCourseWithSubmittedMedia(course: CourseAssignment): Boolean =
        (CourseAssignmentUtils.isStarted(course)
                || (course.isCoachingCourse()
                && model.ugcStepsData.value?.stepsData?.isNotEmpty() == true))
                && !CourseAssignmentUtils.isAssignmentCompleted(course)

    /** Analytics event logger */
    fun logAnalyticsCourseEvents(eventType: EventTypes, eventName: String, vararg valueParams: String? = emptyArray()) {
        // The analytics event is built from the app assets and the given parameters, then logged
        // through the application object.
        val application = DalnotixApplication.get(this)
        application
            .logFirebaseEventWithParams(
                AnalyticsDataSource.getInstance(this.assets).getFirebaseAnalyticsEventWithParams(
                    eventType,
                    eventName,
                    *(valueParams as Array<out String>)
                )
            )
    }
}
