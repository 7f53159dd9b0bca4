/*
 * Filters a list of published courses by the text typed into a search field and shows the result.
 * The selected and full course lists come from navigation arguments and are handed to the
 * activity-scoped AssignCourseViewModel. Each text change is sent to that model, and the
 * CourseSearchState it emits decides the list contents and which empty-result views are visible.
 * The shared search model is passed to the adapter, stores the latest query and closes this screen
 * when it posts a course update. The Teams flag must already hold a value before the view is
 * created, because it is read with !!.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SearchCoursesBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.CourseSearchState
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.PublishedCourse

class FragmentSearchCourses : Fragment() {

    /**
     * Activity-scoped, so the adapter, this fragment and other screens of the same activity all
     * see one instance.
     */
    private val modelShared: SharedSearchCoursesViewModel by activityViewModels()
    private val model: AssignCourseViewModel by activityViewModels()
    private var _binding: SearchCoursesBinding? = null
    /**
     * Valid only between onCreateView and onDestroy; any access outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: SearchCoursesAdapter
    private val args by navArgs<FragmentSearchCoursesArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SearchCoursesBinding.inflate(inflater, container, false)

        // Throws if teamsFlag has no value yet; the same check also decides, in addAnalyticsEvent,
        // whether scroll logging is attached.
        val showTeamsIdFlag = model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled
        adapter = SearchCoursesAdapter(modelShared, showTeamsIdFlag)
        binding.courseRecycler.adapter = adapter

        // Missing arguments or course containers become empty lists, so filtering still runs with
        // nothing selected or nothing to show.
        val selectedIntList: List<PublishedCourse> = args.selectedCourseList?.courses?.toList() ?: emptyList()
        val allCourses: List<PublishedCourse> = args.assignCourseListComplete?.courses?.toList() ?: emptyList()
        model.setCourseFilterData(selectedIntList, allCourses)

        // Applies the current field text once, so the model emits a starting state before the user
        // types.
        model.handleFilterText(binding.searchFilterEdit.text.toString())

        // Clearing the text fires afterTextChanged, which re-filters with an empty query; the
        // views are hidden here at once rather than waiting for the emitted state.
        binding.cancelSearchIcon.setOnClickListener {
            binding.searchFilterEdit.setText("")
            binding.cancelSearchIcon.visibility = View.GONE
            binding.noResultFoundLayout.visibility = View.GONE
            binding.noCoursesHeading.visibility = View.GONE
        }

        // Registers the state observer before the text watcher, so states produced by typing have
        // a receiver.
        handleSearchEvent()

        binding.searchFilterEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                model.handleFilterText(s.toString())
                modelShared.addCourseSearchQuery = s.toString()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
        })

        // When the model's published courses change, they become the full list while the selection
        // still comes from the arguments, and the current text is re-applied so the results match
        // the new data; a null list throws.
        model.publishedCourses.observe(viewLifecycleOwner){
            val selectedCourseIdList: List<PublishedCourse> = args.selectedCourseList?.courses?.toList() ?: emptyList()
            model.setCourseFilterData(selectedCourseIdList, it!!)
            model.handleFilterText(binding.searchFilterEdit.text.toString())
        }

        // Pops this screen off the navigation stack when the shared model posts a course update.
        modelShared.handleCourseUpdateEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigateUp()
        })

        addAnalyticsEvent()

        return binding.root
    }

    private fun addAnalyticsEvent() {
        // Adds the listener only when Teams is enabled, once per created view.
        if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
            binding.courseRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Log only a fling in the middle of the list, where it can still scroll both ways
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING
                        && recyclerView.canScrollVertically(1)
                        && recyclerView.canScrollVertically(-1)
                    ) {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SCROLL_COURSE_SEARCH_RESULT_LIST.lookupKey)
                    }
                }
            })
        }
    }

    private fun handleSearchEvent() {
        // For example, the query "xyz" matching nothing gives WithoutResults, which empties the
        // list, shows the cancel icon and both no-result views, and puts the query into the styled
        // subtext.
        model.handleSearchEvent.observe(
            viewLifecycleOwner,
            EventObserver { search ->

                when (search) {
                    is CourseSearchState.WithoutResults -> {
                        adapter.updateList(ArrayList())
                        binding.cancelSearchIcon.visibility = View.VISIBLE
                        binding.noResultFoundLayout.visibility = View.VISIBLE
                        binding.noCoursesHeading.visibility = View.VISIBLE
                        binding.noResultsSubtext.text =
                            AssignStepsUtils.styleText(
                                getString(
                                    R.string.search_not_found_subtext,
                                    search.filterText
                                )
                            )
                    }
                    is CourseSearchState.Empty -> {
                        // Leaves the cancel icon's visibility as it was, unlike the other three
                        // states.
                        adapter.updateList(ArrayList())
                        binding.noCoursesHeading.visibility = View.GONE
                        binding.noResultFoundLayout.visibility = View.GONE
                    }
                    is CourseSearchState.AllCourses -> {
                        // Shows every course with the cancel icon hidden, while FilteredCourses
                        // shows matches with it visible.
                        adapter.updateList(search.courses)
                        binding.cancelSearchIcon.visibility = View.GONE
                        binding.noCoursesHeading.visibility = View.GONE
                        binding.noResultFoundLayout.visibility = View.GONE
                    }
                    is CourseSearchState.FilteredCourses -> {
                        adapter.updateList(search.courses)
                        binding.cancelSearchIcon.visibility = View.VISIBLE
                        binding.noCoursesHeading.visibility = View.GONE
                        binding.noResultFoundLayout.visibility = View.GONE
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, the binding getter throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Posting delays the focus and keyboard request until the field is attached; SHOW_IMPLICIT
        // lets the system decline to show the keyboard.
        binding.searchFilterEdit.post {
            binding.searchFilterEdit.requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchFilterEdit, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
