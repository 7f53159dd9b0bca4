/*
 * Lists published courses so the user can pick which ones to assign, then sends the picked set on
 * to the assignee step. Course data, load state, connectivity and the teams flag come from
 * AssignCourseViewModel. Checked courses, the highlighted course and the course returned from
 * search live in the activity-scoped SharedSearchCoursesViewModel, which carries state to and from
 * the search screen. onCreateView builds the layout manager and controller first, because
 * handleRecyclerview, handleClicks and handleData all use them. The teams flag, together with a
 * non-null team argument, decides the step count, pull-to-refresh and whether analytics events are
 * logged.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AssignCourseBinding
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignCourseController
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.android.axis.learning.utils.CompleteCourseList
import com.dalnotix.android.axis.learning.utils.SelectedCourseList
import com.dalnotix.android.axis.learning.viewmodel.AssignCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.SharedSearchCoursesViewModel
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team

class AssignCourseFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window, so every observer is tied to viewLifecycleOwner.
     */
    private var _binding: AssignCourseBinding? = null
    private val binding get() = _binding!!
    /**
     * Both models are activity-scoped, so their state survives the trip to the search screen and
     * back.
     */
    private val model: AssignCourseViewModel by activityViewModels()
    private val modelShared: SharedSearchCoursesViewModel by activityViewModels()
    private lateinit var controller: AssignCourseController
    private var team: Team? = null

    /**
     * Created in onCreateView before handleRecyclerview attaches it; the model-build listener also
     * scrolls through it.
     */
    private lateinit var manager: LinearLayoutManager
    /**
     * Set when a search result arrives and consumed once by the next onChanged diff callback to
     * scroll the changed row into view.
     */
    private var flagCenter = false
    /**
     * Becomes true only when the teams flag is Enabled and a team argument is present; it gates
     * analytics and pull-to-refresh.
     */
    internal var teamFlagEnabled: Boolean = false

    /**
     * Continue is enabled only with at least one checked course while online: 3 checked online
     * enables it and shows a count of 3, while 0 checked or offline clears the text and disables
     * it. internetConnection.value!! throws if connectivity was never posted.
     */
    private fun continueButtonState(numActiveCourses: Int) {
        if (numActiveCourses != 0 && model.internetConnection.value!!) {
            binding.continueButton.enableButton(true)
            val assignCountTitle = getString(R.string.assign_course_count_add_checked, (numActiveCourses))
            binding.coursesSelectedText.text = assignCountTitle
        } else {
            binding.coursesSelectedText.text = ""
            binding.continueButton.enableButton(false)
        }
    }

    private fun handleClicks() {
        binding.bannerSearch.searchBar.apply {
            // The bar starts disabled, so taps do not reach the listener until handleData enables
            // it once courses load with a checked list present.
            isEnabled = false
            setOnClickListener {
                // Marks a trip to search, so coming back does not log the screen-name event again;
                // Continue resets it.
                modelShared.addCourseSearchOpened = true
                if (teamFlagEnabled) {
                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.SEARCH_BAR_ADD_COURSE_TAPPED.lookupKey
                    )
                }
                // Clears any pending search result and highlight before leaving, so they are not
                // applied again on return.
                modelShared.cleanCourseShared()
                maybeDisableHighlight()

                // The current checked and complete lists travel as navigation arguments, with
                // empty arrays when either LiveData is unset.
                val selectedCoursesArray = modelShared.checkedCoursesListLiveData.value?.toTypedArray() ?: emptyArray()
                val completeCourseArray = modelShared.helperCourseCompleteList.value?.toTypedArray() ?: emptyArray()

                val directions =
                    AssignCourseFragmentDirections.actionAssignCourseFragmentToAssignCourseSearch(
                        SelectedCourseList(selectedCoursesArray),
                        CompleteCourseList(completeCourseArray)
                    )
                findNavController().navigate(directions)
            }
        }

        // Back finishes the whole activity instead of popping to a previous destination; the
        // callback is removed with the view lifecycle.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (teamFlagEnabled) {
                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.EXIT_ASSIGN_COURSE_FLOW.lookupKey
                    )
                }
                activity?.finish()
            }
        })

        binding.continueButton.setOnClickListener {
            if (teamFlagEnabled) {
                (activity as AssignCourseActivity?)?.let { activity ->
                    activity.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.CONTINUE_BUTTON_ADD_COURSE.lookupKey,
                        *arrayOf(String.format(resources.getString(R.string.analytics_count), modelShared.checkedCoursesListLiveData.value?.size.toString()))
                    )
                }
            }
            modelShared.cleanCourseShared()
            maybeDisableHighlight()
            modelShared.addCourseSearchOpened = false
            // Sends the checkedCoursesList set filled by the publishedCourses observer, not the
            // LiveData value, along with team, which may be null.
            val directions = AssignCourseFragmentDirections.actionAssignCourseFragmentToAddAssignees(modelShared.checkedCoursesList.toTypedArray(), team)
            findNavController().navigate(directions)
        }
    }

    private fun handleData() {
        modelShared.checkedCoursesListLiveData.observe(viewLifecycleOwner) {
            val activeCoursesCount = it.size
            continueButtonState(activeCoursesCount)
        }

        // A null highlight means it was cleared, so the controller is rebuilt from the complete
        // list to drop the highlight styling; an empty list is skipped, and an unset list throws.
        modelShared.highlightedCourse.observe(viewLifecycleOwner) { isActive ->
            if (isActive == null) {
                if (modelShared.helperCourseCompleteList.value!!.isNotEmpty()) {
                    controller.setData(modelShared.helperCourseCompleteList.value!!)
                }
            }
        }

        // A course chosen on the search screen arrives here. If it is already checked, it is
        // highlighted and the shared value is cleared; otherwise it is added to the mark list. In
        // both cases the controller selects it and flagCenter requests a scroll.
        modelShared.courseShared.observe(viewLifecycleOwner) { course ->
            if (course != null) {
                if (modelShared.checkedCoursesListLiveData.value!!.contains(course)) {
                    modelShared.highlightedCourse.value = course
                    modelShared.cleanCourseShared()
                } else {
                    modelShared.addCourseToMarkList(course)
                }
                controller.setSelectedCourseSearchResult(course)
                flagCenter = true
            }
        }

        // Each load stores the full list for later rebuilds and stops the refresh spinner.
        model.publishedCourses.observe(viewLifecycleOwner) { courses ->
            modelShared.helperCourseCompleteList.value = courses
            binding.refreshLayout.isRefreshing = false

            // When a checked list exists, it is copied into checkedCoursesList and each course is
            // re-marked after setData, so selections survive a reload; only this branch enables
            // the search bar.
            if (modelShared.checkedCoursesListLiveData.value != null) {
                modelShared.checkedCoursesList = modelShared.checkedCoursesListLiveData.value!!.toMutableSet()
                controller.setData(courses)
                modelShared.checkedCoursesListLiveData.value!!.forEach {
                    modelShared.addCourseToMarkList(it)
                }
                binding.bannerSearch.searchBar.isEnabled = true
            } else {
                controller.setData(courses)
            }
        }

        model.publishedCoursesNetworkState.observe(viewLifecycleOwner) {
            if (it == NetworkState.LOADED) {
                binding.progressBar.visibility = View.GONE
            } else if (it == NetworkState.error(it.msg)) {
                binding.progressBar.visibility = View.GONE
                if (model.internetConnection.value!!) {
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun handleRecyclerview() {
        // Any touch on the root clears the highlight; returning true consumes the event.
        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            true
        }
        binding.coursesRecycler.also {
            it.layoutManager = manager
            it.adapter = controller.adapter
            // Returns false, so the list still receives the touch and scrolls normally.
            it.setOnTouchListener { _, _ ->
                maybeDisableHighlight()
                false
            }
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Settling while the list can still scroll both down and up
                    if (teamFlagEnabled &&
                        newState == RecyclerView.SCROLL_STATE_SETTLING &&
                        recyclerView.canScrollVertically(1) &&
                        recyclerView.canScrollVertically(-1)
                    ) {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.SCROLL_COURSES_LIST.lookupKey
                        )
                    }
                }
            })
        }

        // After each controller build, the diff is replayed. A change scrolls once, with the
        // configured offset, to the changed row when flagCenter is set, and an insertion jumps to
        // the controller's selected course position.
        controller.addModelBuildListener { epoxyDiffResult ->
            epoxyDiffResult.dispatchTo(object : ListUpdateCallback {
                override fun onChanged(position: Int, count: Int, payload: Any?) {
                    if (flagCenter) {
                        manager.scrollToPositionWithOffset(position, resources.getInteger(R.integer.scroll_offset))
                        flagCenter = false
                    }
                }

                override fun onInserted(position: Int, count: Int) {
                    manager.scrollToPosition(controller.getSelectedCoursePosition())
                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
            })
        }
    }

    /**
     * Writes only when a highlight exists, because every null emission makes the highlightedCourse
     * observer rebuild the list.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedCourse.value != null) {
            modelShared.highlightedCourse.value = null
        }
    }

    /**
     * Flag off means step 1 of 4, the add-course hint shown and pull-to-refresh disabled.
     */
    private fun setupTeamFlagIsOff() {
        binding.bannerSearch.stepText.text = AssignStepsUtils.styleText(getString(R.string.assign_course_step_progress, 1, 4))

        binding.bannerSearch.addCourseHint.visibility = View.VISIBLE
        binding.refreshLayout.isEnabled = false
    }

    /**
     * Flag on means step 1 of 3, the hint hidden and refresh allowed only while online; a refresh
     * reloads courses, and the publishedCourses observer stops the spinner.
     */
    private fun setupTeamFlagIsOn() {
        binding.bannerSearch.stepText.text = AssignStepsUtils.styleText(getString(R.string.assign_course_step_progress, 1, 3))
        binding.bannerSearch.addCourseHint.visibility = View.GONE
        binding.refreshLayout.isEnabled = model.internetConnection.value == true
        binding.refreshLayout.setOnRefreshListener {
            model.getCoursesList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AssignCourseBinding.inflate(inflater, container, false)

        // With no team, the flag-off setup is used even when the teams flag is Enabled.
        team = requireArguments().getParcelable("ASSIGN_COURSE_TEAM") as Team?

        requireContext().also {
            manager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
        }

        // The controller needs the host cast to AssignCourseActivity; any other host throws
        // ClassCastException.
        controller = AssignCourseController(requireActivity() as AssignCourseActivity)

        // Loading starts before the observers exist; LiveData hands the latest value to each new
        // observer, so an early result is not lost.
        model.getCoursesList()

        model.teamsFlag.observe(viewLifecycleOwner) { status ->
            status.data?.also { flag ->
                when (flag) {
                    is TeamsFeatureStatus.Enabled -> {
                        if (team == null) {
                            setupTeamFlagIsOff()
                        } else {
                            teamFlagEnabled = true
                            // The screen-name event is logged only on a fresh creation and not
                            // when returning from search.
                            if (savedInstanceState == null && !modelShared.addCourseSearchOpened) {
                                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                    AssignCourseEvents.ADD_COURSE_SCREEN_NAME.lookupKey
                                )
                            }
                            setupTeamFlagIsOn()
                        }
                    }
                    is TeamsFeatureStatus.Disabled -> setupTeamFlagIsOff()
                }
            }
        }

        // These run after manager and controller exist, because each one uses them.
        handleRecyclerview()
        handleClicks()
        handleData()

        model.internetConnection.observe(viewLifecycleOwner) {
            // Refresh needs both connectivity and the teams flag; a null emission throws here.
            binding.refreshLayout.isEnabled = it!! && teamFlagEnabled
            when (it) {
                true -> {
                    if (modelShared.checkedCoursesListLiveData.value != null) {
                        continueButtonState(modelShared.checkedCoursesListLiveData.value!!.size)
                    } else {
                        binding.continueButton.enableButton(false)
                    }
                }
                false -> {
                    binding.continueButton.enableButton(false)
                    binding.progressBar.visibility = View.GONE
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter before dropping the binding, so the RecyclerView stops referencing
        // the controller's adapter.
        binding.coursesRecycler.adapter = null
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores a marker so a recreated fragment sees a non-null savedInstanceState and skips the
        // screen-name event.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }
}
