/*
 * Drives the learning screen from a LearningViewModel shared with the host activity, switching
 * between a feature-disabled message, a progress bar, an offline message, an error view and a
 * tabbed ViewPager2. onViewCreated observes learningEnabled, and for any value other than
 * Disabled, displayData registers observers for connectivity, tab state, the assign-course button
 * and review prompts. Each stored tab-state string goes to setTabsWithState, which builds a fresh
 * adapter and calls one of the setup methods to attach a TabLayoutMediator. The assign-course
 * button's visibility and its extended or shrunk form follow view-model LiveData.
 * hasOrientationChanged survives recreation through the saved bundle and suppresses one
 * screen-name analytics log after a configuration change.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.LearningEnabled
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.ToolbarScrollState
import com.dalnotix.android.axis.learning.ui.ActiveTeamCoursesController
import com.dalnotix.android.axis.learning.ui.LearningTabState
import com.dalnotix.android.axis.learning.ui.LearningViewPagerAdapter
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.AssignCoursesState
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModelContract
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.Team
import app.databinding.FragmentLearningBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements OnManageTeamListener so that manageTeam can be called to navigate to the manage-team
 * dialog for a chosen team.
 */
class LearningFragment : Fragment(),
    ActiveTeamCoursesController.OnManageTeamListener {

    companion object {
        const val TAG = "LearningFragment"
    }

    /**
     * activityViewModels returns the instance scoped to the host activity, so this state outlives
     * this fragment's view and is shared with other fragments of the same activity.
     */
    private val model: LearningViewModel by activityViewModels()
    private lateinit var viewPagerAdapter: LearningViewPagerAdapter
    private lateinit var viewModelContract: LearningViewModelContract
    /**
     * Assigned only in setTabsWithState; onDestroy checks viewPager's initialization before
     * unregistering, because the disabled, offline and error paths never call setTabsWithState.
     */
    private lateinit var viewPagerPageChangeListener: ViewPager2.OnPageChangeCallback
    private lateinit var viewPager: ViewPager2
    private var _binding: FragmentLearningBinding? = null
    /**
     * Non-null only between onCreateView and the point where the view is gone; any access outside
     * that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Restored in onCreateView from the "orientationChanged" bundle entry and reset to false by
     * the first screen-name log that it suppresses.
     */
    internal var hasOrientationChanged: Boolean = false

    /**
     * Applies the two-tab look used by the teams and reporting layouts: tabs filling the width in
     * fixed mode, the action_800 indicator colour, and a preselected tab at the index computed by
     * setInitialSelectedTab.
     */
    private fun configureLearningTabs(tabLearningState: LearningTabState) {
        binding.mLearningTabs.tabGravity = TabLayout.GRAVITY_FILL
        binding.mLearningTabs.tabMode = TabLayout.MODE_FIXED
        binding.mLearningTabs.setSelectedTabIndicatorColor(
            ResourcesCompat.getColor(
                resources, R.color.action_800,
                null
            )
        )
        binding.mLearningTabs.selectTab(
            binding.mLearningTabs.getTabAt(
                setInitialSelectedTab(
                    tabLearningState
                )
            ), false
        )
    }

    /**
     * Runs each time learningEnabled emits a value other than Disabled, and ties every observer to
     * viewLifecycleOwner so each is dropped when the view is destroyed.
     */
    private fun displayData(learningEnabled: LearningEnabled) {
        viewModelContract = model
        val connectionLiveData = ConnectionStateMonitor(requireContext())

        // Each storedTeamId emission re-runs the connectivity setup; that method removes earlier
        // observers on the monitor, so only one connectivity observer stays active.
        model.storedTeamId.observe(viewLifecycleOwner, {
        setUpLearningFragmentWithUserContext(connectionLiveData)
        })
        // The assign-course button and team switching are wired only when learning is enabled
        // without reporting. On a team-change event, the new id is stored first and then the user
        // context is refreshed.
        if (learningEnabled is LearningEnabled.Enabled && !learningEnabled.withReporting) {
            handleFabButton()
            observeAssignCoursesState()
            model.handleTeamChangedEvent.observe(viewLifecycleOwner, EventObserver { teamId ->
                model.storeTeamId(teamId)
                model.learningUserContextRefresh()
            })
        }
        // Initial states are not passed on; only real tab states reach
        // storeLatestLearningTabState.
        model.learningTabState.observe(viewLifecycleOwner, { learningTabState ->
            if (learningTabState !is LearningTabState.Initial) {
                model.storeLatestLearningTabState(learningTabState)
            }
        })
        observeLearningTabState()
        // Lets the toolbar scroll while this screen is shown; onDestroyView sets it back to Pin.
        model.toolbarScrollState.value = ToolbarScrollState.Scroll
        model.handleShowAppReview.observe(viewLifecycleOwner, EventObserver {
            conversionEvents -> maybeRequestReview(conversionEvents)
        })
        binding.mLearningTabs.addOnTabSelectedListener(onTabSelectedListener())
    }

    /**
     * Leaves the error view as the only visible content; the progress bar, pager and tab bar are
     * all hidden.
     */
    private fun displayErrorMessage() {
        binding.mLearningProgressBar.visibility = View.GONE
        binding.mViewPager.visibility = View.GONE
        binding.mTabBarContainer.visibility = View.GONE
        binding.mErrorWarning.root.visibility = View.VISIBLE
    }

    private fun enableProgress() {
        binding.mLearningProgressBar.visibility = View.VISIBLE
        binding.mViewPager.visibility = View.GONE
        binding.mTabBarContainer.visibility = View.GONE
    }

    private fun enableTabView() {
        binding.mLearningProgressBar.visibility = View.GONE
        binding.mTabBarContainer.visibility = View.VISIBLE
        binding.mViewPager.visibility = View.VISIBLE
    }

    /**
     * On tablet layouts the extended button drops its icon and moves to bottom-centre; shrinkFab
     * restores the icon and the end alignment. The layout params are reassigned so that the
     * gravity change takes effect.
     */
    private fun extendFab() {
        binding.mAssignCourseFab.button.extend()
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            val p =
                binding.mAssignCourseFab.button.layoutParams as CoordinatorLayout.LayoutParams
            binding.mAssignCourseFab.button.icon = null
            p.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            binding.mAssignCourseFab.button.layoutParams = p
        }
    }

    /**
     * Wires the assign-course button: visibility from showAssignCourseFab, the click action from
     * assignCoursesState, and the extended state from the per-filter flags.
     */
    private fun handleFabButton() {
        model.showAssignCourseFab.observe(viewLifecycleOwner,{ showAssignCourseFab ->
            if (showAssignCourseFab == AssignCourseFabState.Show) {
                binding.mAssignCourseFab.button.visibility = View.VISIBLE
            } else {
                binding.mAssignCourseFab.button.visibility = View.GONE
            }
        })
        // With teams, the team's id is offered to maybeStoreTeamId; without teams, an empty string
        // is offered. Other states store nothing.
        model.assignCoursesState.observe(viewLifecycleOwner, { assignCoursesState ->
            if (assignCoursesState is AssignCoursesState.CanAssignWithTeams) {
                model.maybeStoreTeamId(assignCoursesState.team.teamId)
            } else if (assignCoursesState is AssignCoursesState.CanAssignWithoutTeams) {
                model.maybeStoreTeamId("")
            }
            // The click listener is replaced on every emission, so a click always uses the most
            // recent assignCoursesState.
            binding.mAssignCourseFab.button.setOnClickListener {
                val intent = Intent(activity, AssignCourseActivity::class.java)
                // The extra carries the team only in the CanAssignWithTeams state; otherwise it is
                // null.
                intent.putExtra(
                    "ASSIGN_COURSE_TEAM",
                    if (assignCoursesState is AssignCoursesState.CanAssignWithTeams) {
                        assignCoursesState.team
                    } else {
                        null
                    }
                )
                // Started through the host activity with ASSIGN_COURSE_ACTIVITY_CODE, so the
                // result is delivered to that activity rather than to this fragment.
                ActivityCompat.startActivityForResult(
                    context as Activity,
                    intent,
                    AssignCourseActivity.ASSIGN_COURSE_ACTIVITY_CODE,
                    null
                )
                (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.ASSIGN_COURSE_BUTTON.lookupKey,
                    if (binding.mAssignCourseFab.button.isExtended) "expanded" else "collapsed"
                )
            }
        })
        observeFebExtendState()
        // Every filter change resets the button height and applies the extended flag stored for
        // that filter. For example, a Completed filter reads completedFabExtended, and any filter
        // other than Completed or Approvals reads activeFabExtended. The !! requires the chosen
        // flag to already hold a value.
        model.storeTeamManagerFilterState.observe(viewLifecycleOwner, { filterState ->
            binding.mAssignCourseFab.button.height =
                resources.getDimensionPixelSize(R.dimen.assign_course_fab_height)
            if (filterState == TeamManagerFilterState.Completed().type) {
                maybeSetFabState(model.completedFabExtended.value!!)
            } else if (filterState == TeamManagerFilterState.Approvals().type) {
                maybeSetFabState(model.approvalFabExtended.value!!)
            } else {
                maybeSetFabState(model.activeFabExtended.value!!)
            }
        })
    }

    /**
     * The prompt runs on the main dispatcher within the fragment's lifecycle scope. It quietly
     * does nothing if the fragment is detached, and any exception is logged and not rethrown.
     */
    private fun maybeRequestReview(conversionEvents: ConversionEvents) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val activity = getActivity() ?: return@launch
                DalnotixApplication.get(activity.applicationContext).axisReviewManager.promptReview(
                    activity = activity,
                    conversionEvent = conversionEvents,
                )
            } catch (e: Exception) {
                LogUtils.logErrorWithThrowable(TAG, e.message ?: "App review Exception", e)
            }
        }
    }

    /**
     * Logs the state analytics event only when the requested state differs from the current one,
     * then extends or shrinks only on a real change. For example, if the button is extended and
     * extend is false, "collapsed" is logged and shrinkFab runs; a repeated false does nothing.
     */
    private fun maybeSetFabState(extend: Boolean) {
        if (binding.mAssignCourseFab.button.isExtended != extend) {
            (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                EventTypes.TEAM_COURSES_EVENT,
                TeamCoursesEvents.ASSIGN_COURSE_BUTTON_STATE.lookupKey,
                if (extend) "expanded" else "collapsed"
            )
        }
        if (extend && !binding.mAssignCourseFab.button.isExtended) {
            extendFab()
        } else if (!extend && binding.mAssignCourseFab.button.isExtended) {
            shrinkFab()
        }
    }

    /**
     * Adds a second observer on assignCoursesState; each emission re-checks whether the model may
     * show the button for the current tab layout.
     */
    private fun observeAssignCoursesState() {
        model.assignCoursesState.observe(viewLifecycleOwner, { _ ->
            maybeShowFab()
        })
    }

    /**
     * All three flags drive the same button, so whichever LiveData emits last decides its state,
     * whatever the current filter is.
     */
    private fun observeFebExtendState() {
        model.completedFabExtended.observe(viewLifecycleOwner, {
                completed ->
            maybeSetFabState(completed)
        })
        model.activeFabExtended.observe(viewLifecycleOwner, {
                active -> maybeSetFabState(active)
        })
        model.approvalFabExtended.observe(viewLifecycleOwner, {
                approval ->
            maybeSetFabState(approval)
        })
    }

    /**
     * Compares the stored string against the state of newly built instances. Any string that
     * matches none of the five cases is ignored.
     */
    private fun observeLearningTabState() {
        model.storeLearningTabState.observe(viewLifecycleOwner, { learningTabState ->
            when (learningTabState) {
                LearningTabState.NoTeamsTab().state -> {
                    setTabsWithState(LearningTabState.NoTeamsTab())
                }
                LearningTabState.DisplayReportingTab().state -> {
                    setTabsWithState(LearningTabState.DisplayReportingTab())
                }
                LearningTabState.DisplayTeamsTab().state -> {
                    setTabsWithState(LearningTabState.DisplayTeamsTab())
                }
                LearningTabState.Initial().state -> {
                    enableProgress()
                }
                LearningTabState.Error().state -> {
                    displayErrorMessage()
                }
            }
        })
    }

    /**
     * Stores the tab's tag, which the mediators set as a String from TAB_TAG_ARRAY. With one page
     * the button is hidden; with two, it may be shown on position 0 and is hidden on position 1.
     * Other page counts leave it unchanged.
     */
    private fun onTabSelectedListener(): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                model.storeCurrentTab(tab.tag as String)
                when (viewPagerAdapter.itemCount) {
                    1 -> {
                        model.hideFab()
                    }
                    2 -> {
                        when (binding.mLearningTabs.selectedTabPosition) {
                            0 -> {
                                model.maybeShowFab()
                            }
                            1 -> {
                                model.hideFab()
                            }
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        }
    }

    /**
     * Returns 1 only when the stored selected tab equals TAB_TAG_ARRAY[1] and the state is the
     * teams or reporting layout; otherwise it returns 0. For example, NoTeamsTab always yields 0.
     */
    private fun setInitialSelectedTab(tabState: LearningTabState): Int {
        return if (LearningViewModel.TAB_TAG_ARRAY[1] == model.storeSelectedTab.value &&
            (tabState is LearningTabState.DisplayTeamsTab ||
                    tabState is LearningTabState.DisplayReportingTab)
        ) {
            1
        } else {
            0
        }
    }

    /**
     * Rebuilds the pager for the given state. On each call it creates a new adapter, registers a
     * new page callback, attaches a new mediator through setupLearningTabs, and then re-checks the
     * button.
     */
    private fun setTabsWithState(learningTabState: LearningTabState) {
        enableTabView()
        binding.mTabContainer.visibility = View.VISIBLE
        binding.mLearningTabs.visibility = View.VISIBLE
        binding.mViewPager.visibility = View.VISIBLE
        viewPagerAdapter =
            LearningViewPagerAdapter(
                this,
                learningTabState
            )
        viewPagerPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Maps the page position to its tag. MY_COURSES_TAB logs the my-courses screen.
                // TEAMS_TAB logs the team-courses or manage-teams screen, depending on the state,
                // unless hasOrientationChanged is set; in that case, or for any other state, it
                // only clears the flag.
                when (LearningViewModel.TAB_TAG_ARRAY[position]) {
                    "MY_COURSES_TAB" -> {
                        logMyCoursesScreenNameAnalyticsEvent()
                    }
                    "TEAMS_TAB" -> {
                        if (!hasOrientationChanged && learningTabState is LearningTabState.DisplayTeamsTab) {
                            (requireActivity() as MainActivity).logTeamCoursesScreen()
                        } else if (!hasOrientationChanged && learningTabState is LearningTabState.DisplayReportingTab) {
                            (requireActivity() as MainActivity).logManageTeamsScreen()
                        } else {
                            hasOrientationChanged = false
                        }
                    }
                }
            }
        }
        viewPager = binding.mViewPager
        viewPager.registerOnPageChangeCallback(viewPagerPageChangeListener)
        // Swiping is disabled, so pages change only through tab selection or setCurrentItem.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = viewPagerAdapter
        // TEAMS_TAB selects page 0 and any other value selects the last page. For example, with
        // two pages a non-TEAMS_TAB value selects page 1, while with one page every value selects
        // page 0.
        model.storeSelectedTab.observe(viewLifecycleOwner, {
            if (it == "TEAMS_TAB") {
                viewPager.setCurrentItem(0, false)
            } else {
                viewPager.setCurrentItem(viewPager.adapter!!.itemCount - 1, false)
            }
        })
        // maybeShowFab runs after the tabs are attached, so tabCount and selectedTabPosition
        // reflect the new layout.
        setupLearningTabs(learningTabState)
        maybeShowFab()
    }

    /**
     * Three cases apply. If the model is in its initial state and online, the user context is
     * fetched. If it is in its initial state and offline, the offline message replaces the
     * content. Once past the initial state, every connectivity change triggers a refresh, whether
     * online or offline.
     */
    private fun setUpLearningFragmentWithUserContext(connectionLiveData: ConnectionStateMonitor) {
        connectionLiveData.removeObservers(viewLifecycleOwner)
        connectionLiveData.observe(viewLifecycleOwner, { isOnline ->
            if (isOnline && model.initialState) {
                binding.mNoInternetText.visibility = View.GONE
                model.fetchLearningUserContext()
            } else if (model.initialState) {
                if (binding.mLearningProgressBar.visibility == View.VISIBLE) {
                    binding.mLearningProgressBar.visibility = View.GONE
                }
                binding.mNoInternetText.visibility = View.VISIBLE
                binding.mViewPager.visibility = View.GONE
                binding.mTabBarContainer.visibility = View.GONE
            } else {
                model.learningUserContextRefresh()
            }
        })
        maybeShowFab()
    }

    /**
     * Initial and Error fall to the empty branch; observeLearningTabState handles those states
     * itself and never passes them to setTabsWithState.
     */
    private fun setupLearningTabs(learningTabSate: LearningTabState) {
        when (learningTabSate) {
            is LearningTabState.DisplayTeamsTab -> {
                setupTabsWithTeamCourses(learningTabSate)
            }
            is LearningTabState.DisplayReportingTab -> {
                setupTabsWithFieldReporting(learningTabSate)
            }
            is LearningTabState.NoTeamsTab -> {
                setupMyCoursesTab(learningTabSate)
            }
            else -> {}
        }
    }

    /**
     * Single-tab layout: the tab always takes label index 1 and tag TAB_TAG_ARRAY[1], whatever its
     * position. It is centred and scrollable with a transparent indicator, and the screen-name
     * event is logged here as well as from the page callback.
     */
    private fun setupMyCoursesTab(learningTabSate: LearningTabState) {
        TabLayoutMediator(
            binding.mLearningTabs,
            viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = resources.getStringArray(R.array.learning_fragment_tabs)[1]
            tab.tag = LearningViewModel.TAB_TAG_ARRAY[1]
            // The mediator invokes this lambda for each tab, so the pager is moved to the initial
            // index each time a tab is configured.
            viewPager.setCurrentItem(setInitialSelectedTab(learningTabSate), false)
        }.attach()
        binding.mLearningTabs.setSelectedTabIndicatorColor(Color.TRANSPARENT)
        binding.mLearningTabs.tabGravity = TabLayout.GRAVITY_CENTER
        binding.mLearningTabs.tabMode = TabLayout.MODE_SCROLLABLE
        binding.mLearningTabs.selectTab(
            binding.mLearningTabs.getTabAt(
                setInitialSelectedTab(
                    learningTabSate
                )
            ), false
        )
        logMyCoursesScreenNameAnalyticsEvent()
    }

    /**
     * Two-tab reporting layout: labels come from reporting_fragment_tabs and tags from
     * TAB_TAG_ARRAY, both by position.
     */
    private fun setupTabsWithFieldReporting(tabLearningState: LearningTabState) {
        TabLayoutMediator(
            binding.mLearningTabs,
            viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = resources.getStringArray(R.array.reporting_fragment_tabs)[position]
            tab.tag = LearningViewModel.TAB_TAG_ARRAY[position]
            viewPager.setCurrentItem(setInitialSelectedTab(tabLearningState), false)
        }.attach()
        configureLearningTabs(tabLearningState)
    }

    /**
     * Two-tab teams layout: the same scheme as the reporting layout, but labels come from
     * learning_fragment_tabs by position.
     */
    private fun setupTabsWithTeamCourses(tabLearningState: LearningTabState) {
        TabLayoutMediator(
            binding.mLearningTabs,
            viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = resources.getStringArray(R.array.learning_fragment_tabs)[position]
            tab.tag = LearningViewModel.TAB_TAG_ARRAY[position]
            viewPager.setCurrentItem(setInitialSelectedTab(tabLearningState), false)
        }.attach()
        configureLearningTabs(tabLearningState)
    }

    /**
     * Reverses extendFab on tablet layouts, restoring the fab_icon drawable with the activity
     * theme and end-bottom gravity before shrinking.
     */
    private fun shrinkFab() {
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            val p =
                binding.mAssignCourseFab.button.layoutParams as CoordinatorLayout.LayoutParams
            binding.mAssignCourseFab.button.icon =
                resources.getDrawable(R.drawable.fab_icon, getActivity()?.theme)
            p.gravity = Gravity.END or Gravity.BOTTOM
            binding.mAssignCourseFab.button.layoutParams = p
        }
        binding.mAssignCourseFab.button.shrink()
    }

    // After a configuration change, skip logging the screen name once and reset the flag
    internal fun logMyCoursesScreenNameAnalyticsEvent() {
        // The flag is shared with the pager callback's TEAMS_TAB branch, so whichever of the two
        // runs first consumes it.
        if (!hasOrientationChanged) {
            (requireContext().applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                EventTypes.MY_COURSES_EVENTS,
                MyCoursesEvents.SCREEN_NAME.lookupKey
            )
        } else {
            hasOrientationChanged = false
        }
    }

     /**
      * Collects the team map only when the role is ManagerOrSupervisor, otherwise an empty map. It
      * then navigates with the chosen team and all team values as an array.
      */
     override fun manageTeam(team: Team) {
        val teams =
            when (model.managerOrSupervisorWithTeams.value) {
                is TeamsFeatureRole.ManagerOrSupervisor ->
                    (model.managerOrSupervisorWithTeams.value as TeamsFeatureRole.ManagerOrSupervisor).teams
                else -> HashMap<String, Team>()
            }
                val action =
                    LearningFragmentDirections.actionTrainingTabToManageTeamDialogFragment(
                        team
                    ,
                        teams.values.toTypedArray()
                    )

            NavHostFragment.findNavController(this).navigate(action)
    }

    /**
     * Asks the model only when there are exactly two tabs and the first is selected. For example,
     * the single-tab NoTeamsTab layout never triggers it.
     */
    fun maybeShowFab() {
        if (binding.mLearningTabs.selectedTabPosition == 0 && binding.mLearningTabs.tabCount == 2) {
            model.maybeShowFab()
        }
    }

    /**
     * Chooses the animation from enter alone; transit and nextAnim are not used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.bottom_to_top)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.activity_fadeout)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState:
        Bundle?
    ): View {
        _binding =
            FragmentLearningBinding.inflate(inflater, container, false)
        // A missing bundle, as on first creation, yields false.
        hasOrientationChanged = savedInstanceState?.getBoolean("orientationChanged") ?: false
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::viewPager.isInitialized) {
            viewPager.unregisterOnPageChangeCallback(viewPagerPageChangeListener)
        }
    }

    /**
     * Undoes shared view-model state that displayData set: the toolbar is pinned and the button is
     * hidden.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        model.toolbarScrollState.value = ToolbarScrollState.Pin
        model.hideFab()
        binding.mLearningTabs.removeOnTabSelectedListener(onTabSelectedListener())
    }

    /**
     * Asks MainActivity to fetch notifications on every resume, before super.onResume runs.
     */
    override fun onResume() {
        if (activity != null) {
            (activity as MainActivity).fetchAllNotifications()
        }
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // isChangingConfigurations is true only while the activity is being recreated for a
        // configuration change; onCreateView reads this value back.
        outState.putBoolean("orientationChanged", requireActivity().isChangingConfigurations)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A Disabled value shows the HTML-formatted disabled message and hides the main layout.
        // Any other value shows the main layout and runs displayData again, which adds another set
        // of observers.
        model.learningEnabled.observe(viewLifecycleOwner, { learningEnabled ->
            if (learningEnabled is LearningEnabled.Disabled) {
                binding.mFeatureDisabledLayout.visibility = View.VISIBLE
                binding.mFeatureDisabledText.text =
                    FormatHtmlString.fromHtml(getString(R.string.training_feature_disabled_message))
                binding.mCoordinatorLayout.visibility = View.GONE
            } else {
                binding.mFeatureDisabledLayout.visibility = View.GONE
                binding.mCoordinatorLayout.visibility = View.VISIBLE
                displayData(learningEnabled)
            }
        })
    }
}
