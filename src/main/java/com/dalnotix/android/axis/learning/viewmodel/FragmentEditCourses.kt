/*
 * Shows the courses checked in search, lets the user swipe them away, save the result for review,
 * or reopen search to add more. The two activity-scoped view models hold the shared state:
 * `modelShared.checkedCoursesListLiveData` is the list every view update reads, and `coursesList`
 * is a local copy that swipes edit before they are written back. `onCreateView` dims and disables
 * the controls, attaches the adapter and swipe helper, and then wires the observers, clicks and
 * back handling. The controls become active once the published courses arrive.
 * `setListEditState(true)` marks unsaved edits, and `updateCoursesListVisibility` turns that state
 * into a visible Save button.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentEditCoursesBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignCourseEditController
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import com.dalnotix.android.axis.learning.utils.CompleteCourseList
import com.dalnotix.android.axis.learning.utils.SelectedCourseList
import com.dalnotix.api.PublishedCourse

/*
* Screen that shows the courses added from search and lets the user remove them by swiping.
* Here user can also open the search again to add more courses.
* */
class FragmentEditCourses : Fragment() {
    /**
     * Non-null only between `onCreateView` and `onDestroyView`; the `binding` getter throws
     * outside that window.
     */
    private var _binding: FragmentEditCoursesBinding? = null
    /**
     * `activityViewModels` scopes both models to the activity, so their state outlives this
     * fragment's view and is shared with other fragments of the same activity.
     */
    internal val model: AssignCourseViewModel by activityViewModels() // Activity
    internal val modelShared: SharedSearchCoursesViewModel by activityViewModels()

    /**
     * Taken from the RecyclerView in `onCreateView`; the cast requires the layout to use a
     * `LinearLayoutManager`.
     */
    internal lateinit var manager: LinearLayoutManager
    private lateinit var coursesEditController: AssignCourseEditController
    /**
     * Replaced with a fresh copy on every non-empty emission of the checked list, so a swipe
     * removes items from this copy and not from the LiveData's own list.
     */
    internal var coursesList: MutableList<PublishedCourse> = mutableListOf()
    /**
     * Read once in `onCreateView` from `teamsFlag`; every analytics call in this class is gated on
     * it.
     */
    internal var isTeamsEnabled = false

    /**
     * The member lists in these args are passed on unchanged to the review screen.
     */
    val args: FragmentEditCoursesArgs by navArgs()

    internal val binding get() = _binding!!

    /**
     * Logs the cancel event when needed and navigates back
     */
    private fun handleBackPress() {
        // Registered with `viewLifecycleOwner`, so the callback is removed when the view is
        // destroyed; `true` makes it active at once, so it intercepts system back.
        activity?.onBackPressedDispatcher?.apply {
            addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val isSaveButtonVisible = binding.saveEditCourse.visibility == View.VISIBLE
                    val selectedCourses = modelShared.checkedCoursesListLiveData.value
                    // Cancel is logged when Save is shown (unsaved edits) or nothing is checked; a
                    // non-empty list with Save hidden logs nothing. The back stack is popped in
                    // either case.
                    if (isSaveButtonVisible || selectedCourses.isNullOrEmpty()) {
                        if (isTeamsEnabled) {
                            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.CANCEL_EDIT_COURSE_BUTTON.lookupKey,
                            )
                        }
                    }
                    androidx.navigation.fragment.NavHostFragment.findNavController(this@FragmentEditCourses).popBackStack()
                }
            },)
        }
    }

    /**
     * Save changes and transition to review screen, or open the search to add courses
     */
    private fun handleClicks() {
        binding.saveEditCourse.setOnClickListener {
            // Local, shared-course, highlight and edit state are all reset before navigating, so
            // Save is hidden again if this screen is shown later.
            coursesList.clear()
            modelShared.cleanCourseShared()
            maybeDisableHighlight()
            modelShared.isReadFromEditCourses.value = true
            modelShared.setListEditState(false)
            modelShared.saveCoursesList(true)
            if (isTeamsEnabled) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.SAVE_EDIT_COURSE_BUTTON.lookupKey,
                )
            }
            androidx.navigation.fragment.NavHostFragment.findNavController(this@FragmentEditCourses)
                .navigate(
                    FragmentEditCoursesDirections.actionEditCoursesToReviewCourse(
                        modelShared.checkedCoursesListLiveData.value!!.toTypedArray(),
                        args.assignUserTeammemberList,
                        args.assignUserMemberList,
                        args.assignSupervisorMemberList,
                        args.assignUserTeammemberListComplete,
                    ),
                )
        }
        binding.searchBanner.searchBanner.setOnClickListener {
            if (isTeamsEnabled) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.SEARCH_BAR_ADD_COURSE_TAPPED.lookupKey,
                )
            }
            modelShared.cleanCourseShared()
            // Open the search again, passing the courses that are already checked
            modelShared.addCourseSearchOpened = true
            maybeDisableHighlight()
            androidx.navigation.fragment.NavHostFragment.findNavController(this@FragmentEditCourses)
                .navigate(
                    FragmentEditCoursesDirections.actionEditCoursesToAssignCourseSearch(
                        SelectedCourseList(modelShared.checkedCoursesListLiveData.value!!.toTypedArray()),
                        CompleteCourseList(modelShared.helperCourseCompleteList.value!!.toTypedArray()),
                    ),
                )
        }
    }

    /**
     * Observes the published courses and the checked courses,
     * and the course shared from search: if it is not checked yet, add it to the current courses.
     */
    private fun handleData() {
        model.publishedCourses.observe(viewLifecycleOwner) { pc ->
            if (pc != null) {
                // Keeps the full catalog for the search screen, then undoes the dimming applied in
                // `onCreateView`.
                modelShared.helperCourseCompleteList.value = pc
                binding.progressAssignCourses.visibility = View.GONE
                binding.searchBanner.searchBanner.isEnabled = true
                binding.recyclerViewEditCourses.alpha = 1f
                binding.saveEditCourse.isEnabled = true
                binding.searchBanner.searchBanner.alpha = 1f
                binding.saveEditCourse.alpha = 1f
            }
        }
        // Sets the empty or filled layout before the first emission arrives.
        updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
        modelShared.checkedCoursesListLiveData.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                coursesList = it.toMutableList()
                coursesEditController.setData(it.toMutableList())
                // For example, three checked courses show a count of 3 and a visible list.
                binding.coursesSelected.text = getString(R.string.assign_course_count_add_checked, coursesList.size)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            } else {
                binding.coursesSelected.text = getString(R.string.assign_course_count_add_checked, 0)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            }
        }

        modelShared.courseShared.observe(viewLifecycleOwner) { course ->
            if (course != null) {
                // A course that is already checked is not added again; it is highlighted instead,
                // which makes the `highlightedCourse` observer rebuild the list. A new course is
                // added and logged, and the list is marked edited so Save appears.
                if (modelShared.checkedCoursesListLiveData.value!!.contains(course)) {
                    modelShared.highlightedCourse.value = course
                } else {
                    if (isTeamsEnabled) {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.ADD_COURSE.lookupKey,
                        )
                    }
                    modelShared.addCourseToMarkList(course, false)
                    modelShared.setListEditState(true)
                }

                // Read after either branch, so two checked courses plus a new one gives 3.
                val size = modelShared.checkedCoursesListLiveData.value!!.size
                coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toMutableList())
                binding.coursesSelected.text = getString(R.string.assign_course_count_add_checked, size)
                updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
            }
        }
    }

    /**
     * True when the non-LiveData `checkedCoursesList` is null or empty; in that case
     * `onCreateView` seeds the edit list from the LiveData value.
     */
    private fun isLoadedFromListSaved(): Boolean {
        return modelShared.checkedCoursesList.isNullOrEmpty()
    }

    private fun maybeDisableHighlight() {
        // Setting a LiveData value notifies observers even when it is unchanged. The check keeps
        // each touch from making the `highlightedCourse` observer rebuild the controller data.
        if (modelShared.highlightedCourse.value != null) {
            modelShared.highlightedCourse.value = null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentEditCoursesBinding.inflate(inflater, container, false)
        // `!!` requires `teamsFlag` to be loaded before this view is created.
        isTeamsEnabled = model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled
        // A null bundle means a fresh creation rather than a restore; `onSaveInstanceState` puts a
        // key in the bundle, so a restore is never null.
        if (savedInstanceState == null) {
            if (!modelShared.addCourseSearchOpened && isTeamsEnabled) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.EDIT_COURSE_SCREEN_NAME.lookupKey,
                )
            }
        }
        // Controls stay dimmed and disabled until the published-courses observer enables them.
        binding.searchBanner.contentSteps.visibility = View.GONE
        binding.searchBanner.searchBanner.isEnabled = false
        binding.searchBanner.searchBanner.alpha = 0.5f
        binding.recyclerViewEditCourses.alpha = 0.5f
        binding.saveEditCourse.alpha = 0.5f
        binding.saveEditCourse.isEnabled = false

        coursesEditController = AssignCourseEditController(requireActivity() as AssignCourseActivity)
        binding.recyclerViewEditCourses.adapter = coursesEditController.adapter
        manager = binding.recyclerViewEditCourses.layoutManager as LinearLayoutManager
        if (isLoadedFromListSaved()) {
            modelShared.updateEditCourseList(modelShared.checkedCoursesListLiveData.value!!.toList(), false)
        }

        // The catalog is fetched only when the activity-scoped model has none cached. With a
        // cached value, the observer fires immediately and enables the controls.
        if (model.publishedCourses.value.isNullOrEmpty()) {
            model.getCoursesList()
        }

        val onItemTouchListener = object : LearningPathwaysItemTouchHelperCallback() {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (isTeamsEnabled) {
                    (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                        AssignCourseEvents.DELETE_COURSE.lookupKey,
                    )
                }
                // `NO_POSITION` means the holder has no current adapter position, so nothing is
                // removed. The index is used on `coursesList`, which assumes the same order as the
                // controller's data. For example, swiping the second of three items gives 1 and
                // leaves two courses.
                val pos = viewHolder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    coursesList.removeAt(pos)
                    modelShared.updateEditCourseList(coursesList, false)
                    modelShared.setListEditState(true)
                    updateCoursesListVisibility(modelShared.checkedCoursesListLiveData.value.isNullOrEmpty())
                }
            }
        }
        // Tie the swipe to the recyclerview
        ItemTouchHelper(onItemTouchListener).attachToRecyclerView(binding.recyclerViewEditCourses)

        // Rebuilds the list whenever the highlight changes, so the controller can draw or clear
        // it. A non-null highlight rebuilds only when the list is non-empty.
        modelShared.highlightedCourse.observe(viewLifecycleOwner) { course ->
            if (course != null) {
                if (modelShared.checkedCoursesListLiveData.value!!.isNotEmpty()) {
                    coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toList())
                }
            } else {
                coursesEditController.setData(modelShared.checkedCoursesListLiveData.value!!.toList())
            }
        }

        // Returns false so the RecyclerView still scrolls and swipes. The root listener below
        // returns true and consumes touches on the rest of the screen.
        binding.recyclerViewEditCourses.setOnTouchListener { _: View, _: MotionEvent ->
            maybeDisableHighlight()
            false
        }

        binding.root.setOnTouchListener { _: View, _: MotionEvent ->
            maybeDisableHighlight()
            true
        }

        // Runs with the diff after each model build; only insertions are acted on.
        coursesEditController.addModelBuildListener { diffResult ->
            diffResult.dispatchTo(object : ListUpdateCallback {
                // Scroll to the course that came from search
                override fun onInserted(position: Int, count: Int) {
                    val currentCourseShared = modelShared.courseShared.value
                    if (currentCourseShared != null) {
                        // The scroll target is the shared course's index in the checked list, not
                        // the diff's insert position. It is skipped when the course is absent
                        // (-1).
                        val index = modelShared.checkedCoursesListLiveData.value!!.toList().indexOf(currentCourseShared)
                        if (index != -1) {
                            manager.scrollToPositionWithOffset(
                                index,
                                resources.getInteger(R.integer.scroll_offset),
                            )
                        }
                    }
                }

                override fun onChanged(position: Int, count: Int, payload: Any?) {
                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {
                }

                override fun onRemoved(position: Int, count: Int) {
                }
            },)
        }

        handleData()
        handleClicks()
        handleBackPress()
        return binding.root
    }

    /**
     * The adapter is detached before the binding is dropped. The shared course, local list and
     * highlight are also cleared, so the next view starts with no highlight.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.recyclerViewEditCourses.adapter = null
        _binding = null
        modelShared.cleanCourseShared()
        coursesList.clear()
        modelShared.highlightedCourse.value = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Makes `savedInstanceState` non-null on recreation, which skips the screen-name event.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }

    /**
     * An empty list shows the placeholder, hides Save and makes the list `INVISIBLE`. A non-empty
     * list shows Save only when `isListEdited` is true; `!!` requires it to have a value.
     */
    internal fun updateCoursesListVisibility(isListEmpty: Boolean) {
        if (isListEmpty) {
            binding.contentNoSelected.visibility = View.VISIBLE
            binding.saveEditCourse.visibility = View.GONE
            binding.recyclerViewEditCourses.visibility = View.INVISIBLE
        } else {
            binding.contentNoSelected.visibility = View.GONE
            binding.recyclerViewEditCourses.visibility = View.VISIBLE
            if (!modelShared.isListEdited.value!!) {
                binding.saveEditCourse.visibility = View.GONE
            } else {
                binding.saveEditCourse.visibility = View.VISIBLE
                binding.recyclerViewEditCourses.visibility = View.VISIBLE
            }
        }
    }
}
