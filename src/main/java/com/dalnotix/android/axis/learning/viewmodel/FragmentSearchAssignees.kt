/*
 * Shows a search screen for picking course assignees, in one of two modes chosen by whether
 * navigation arguments carry a member list. With a list, each keystroke filters it locally,
 * falling back to a complete list when nothing matches. Without one, a by-name search runs through
 * AssignAssigneesViewModel when the keyboard's search action fires, and only while connected. The
 * activity-scoped SharedAssignAssigneesViewModel receives the adapter type and query, and its
 * update event pops this screen. The keyboard is shown on resume and hidden on destroy.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SearchCoursesBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.TeamMember
import androidx.navigation.fragment.NavHostFragment

class FragmentSearchAssignees : Fragment() {

  private var _binding: SearchCoursesBinding? = null
  /**
   * Throws NullPointerException if read before onCreateView assigns _binding.
   */
  private val binding get() = _binding!!
  private val args: FragmentSearchAssigneesArgs by navArgs()
  /**
   * Reused buffer for local filtering: it is cleared before each non-empty query and then handed
   * to the adapter.
   */
  private val filterMemberList = ArrayList<TeamMember>()
  /**
   * Activity-scoped, so these instances are shared with other fragments of the same activity;
   * viewModel is read here only for internetConnection.
   */
  private val viewModel : AssignCourseViewModel by activityViewModels()
  private val modelShared : SharedAssignAssigneesViewModel by activityViewModels()

  private lateinit var adapterName: SearchAssigneesAdapter
  private lateinit var model: AssignAssigneesViewModel

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    _binding = SearchCoursesBinding.inflate(inflater, container, false)

    val arg : MemberList? = args.assignAssigneeList
    val memberList = arg?.assignees
    val factory = AssignAssigneesViewModelFactory(
      OrgFeaturesLiveData.get(requireContext().applicationContext),
      ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
    )
    // Scoped to this fragment, unlike the two activity view models, and built through the factory
    // so it gets org features and the learning repository.
    model = ViewModelProvider(this, factory).get(AssignAssigneesViewModel::class.java)

    // A non-null assignee list selects team mode; otherwise role must be present, because the !!
    // below throws on null.
    if(memberList != null) {

      binding.courseRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override  fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          // Logs only when a fling settles while the list can still scroll both up and down, so
          // flings that end at the top or bottom send no event.
          if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            if(recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)){
              val activity = activity as AssignCourseActivity?
              if(activity != null) {
                activity.logAnalyticsAssignCourseEvents(AssignCourseEvents.SCROLL_ASSIGNEE_SEARCH_RESULT_LIST.lookupKey)
              }
            }
          }
        }
      })

      // toSet drops members that are equal under TeamMember.equals before they reach the adapter.
      teamFlagIsOn(memberList.toSet())
    } else {
      //if the Team feature flag is off then this block will be invoked

      val role : String = args.role!!
      teamFlagIsOff(role)
    }
    // EventObserver delivers each update event once, so a single assignee update triggers a single
    // navigateUp.
    modelShared.handleAssigneeUpdateEvent.observe(viewLifecycleOwner, EventObserver {
      NavHostFragment.findNavController(this).navigateUp()
    })

    return binding.root
  }

  private fun teamFlagIsOff(role : String) {

    // adapterName is created here but attached to the recycler only once a search returns results.
    modelShared.setAdapterType(SearchAssigneesAdapter.SEARCH_MEMBER_BY_NAME, role)
    adapterName = SearchAssigneesAdapter(modelShared)

    // Setting empty text also makes the watcher below hide this icon.
    binding.cancelSearchIcon.setOnClickListener{
      binding.searchFilterEdit.setText("")
      binding.noResultFoundLayout.visibility = View.GONE
      binding.noMembersHeading.visibility = View.GONE
      adapterName.clearListMembersName()
    }

    binding.searchFilterEdit.addTextChangedListener(object : TextWatcher {

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      // In this mode typing only toggles the cancel icon; a search runs only on the IME search
      // action.
      override fun afterTextChanged(s: Editable?) {
        if (s.toString() == "") {
          binding.cancelSearchIcon.visibility = View.GONE
        } else {
          binding.cancelSearchIcon.visibility = View.VISIBLE
        }
      }
    })

    // searchClicked returns false when offline, and other actions return false too, so in those
    // cases the editor's default handling still runs.
    binding.searchFilterEdit
      .setOnEditorActionListener { textView, actionId, _ ->
        when (actionId) {
          EditorInfo.IME_ACTION_SEARCH -> {
            searchClicked(textView)
          }
          else -> false
        }
      }
  }


  private fun teamFlagIsOn(memberList : Set<TeamMember>) {

    // Team mode passes an empty role.
    modelShared.setAdapterType(SearchAssigneesAdapter.SEARCH_MEMBER_TEAM, "")
    val adapterSet = SearchAssigneesAdapter(modelShared)
    binding.courseRecycler.adapter = adapterSet
    adapterSet.updateListMembersTeam(memberList.toList())

    binding.cancelSearchIcon.setOnClickListener {
      binding.searchFilterEdit.setText("")
      binding.cancelSearchIcon.visibility = View.GONE
    }

    binding.searchFilterEdit.addTextChangedListener(object : TextWatcher {

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      // Matching is a case-insensitive substring test on first name, last name, username, then
      // "first last"; for example, query "a s" fails on "Anna" and "Smith" separately but matches
      // the combined "Anna Smith".
      override fun afterTextChanged(s: Editable?) {

        binding.noResultFoundLayout.visibility = View.GONE
        binding.noMembersHeading.visibility = View.GONE

        // Stored on every change, including the empty string.
        modelShared.addAssigneesSearchQuery = s.toString()
        // An empty query restores the full team list instead of filtering.
        if (s.toString() == "") {
          adapterSet.updateListMembersTeam(memberList.toList())
          binding.cancelSearchIcon.visibility = View.GONE
        } else {
          binding.cancelSearchIcon.visibility = View.VISIBLE
          filterMemberList.clear()

          for (l in memberList) {
            val name = l.firstName + " " + l.lastName
            if (l.firstName!!.contains(s.toString(), true)) {
              filterMemberList.add(l)
            } else if (l.lastName.contains(s.toString(), true)) {
              filterMemberList.add(l)
            } else if (l.username.contains(s.toString(), true)) {
              filterMemberList.add(l)
            } else if (name.contains(s.toString(), true)) {
              filterMemberList.add(l)
            }
          }
          // The complete list is searched only when the team list gives no match, so team members
          // take priority.
          if (filterMemberList.isEmpty()){
            val memberListComplete = args.assignAssigneeListComplete?.assignees
            if(memberListComplete != null && memberListComplete.isNotEmpty()){
              for (l in args.assignAssigneeListComplete!!.assignees.toList()) {
                val name = l.firstName + " " + l.lastName
                if (l.firstName!!.contains(s.toString(), true)) {
                  filterMemberList.add(l)
                } else if (l.lastName.contains(s.toString(), true)) {
                  filterMemberList.add(l)
                } else if (l.username.contains(s.toString(), true)) {
                  filterMemberList.add(l)
                } else if (name.contains(s.toString(), true)) {
                  filterMemberList.add(l)
                }
              }
            }
          }
          adapterSet.updateListMembersTeam(filterMemberList)
          // Read right after the update, so a zero count means the query matched nothing in either
          // list.
          if(adapterSet.itemCount == 0) {
            binding.noResultFoundLayout.visibility = View.VISIBLE
            binding.noMembersHeading.visibility = View.VISIBLE
            binding.noResultsSubtext.text =
              AssignStepsUtils.styleText(getString(R.string.search_not_found_subtext, binding.searchFilterEdit.text.toString()))
          }
        }
      }
    })
  }

  private fun searchClicked(v: TextView): Boolean {
    // The keyboard is hidden before the connection check, so it closes even when no search runs.
    val imm =
      requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(v.windowToken, 0)

    // Throws if internetConnection has not been given a value yet.
    val isNetworkConnected = viewModel.internetConnection.value!!
    if (isNetworkConnected) {
      binding.noResultFoundLayout.visibility = View.GONE
      binding.noMembersHeading.visibility = View.GONE
      binding.loadingProgress.visibility = View.VISIBLE

      searchAssigneeByName(model)

      return true
    }
    return false
  }

  private fun searchAssigneeByName(model: AssignAssigneesViewModel) {

    // Removing earlier observers first keeps repeated searches from stacking several observers on
    // memberName that would each redo the UI updates.
    model.memberName.removeObservers(viewLifecycleOwner)
    model.teamMemberSearch(binding.searchFilterEdit.text.toString())

    model.memberName
      .observe(
        viewLifecycleOwner
      ) { list ->
        if (list.isNotEmpty()) {
          // The name adapter is attached only on a non-empty result, so earlier empty results
          // leave the recycler without an adapter.
          binding.courseRecycler.adapter = adapterName
          binding.loadingProgress.visibility = View.GONE
          adapterName.updateListMembersName(list)
        } else {
          binding.noResultFoundLayout.visibility = View.VISIBLE
          binding.noMembersHeading.visibility = View.VISIBLE
          binding.noResultsSubtext.text =
            AssignStepsUtils.styleText(getString(R.string.search_not_found_subtext, binding.searchFilterEdit.text.toString()))
          binding.loadingProgress.visibility = View.GONE
          // Old results are cleared only if an earlier search attached the adapter.
          if(binding.courseRecycler.adapter != null) {
            adapterName.clearListMembersName()
          }
        }
      }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Uses whichever activity view holds focus, since this fragment's views may already be gone.
    val view = requireActivity().currentFocus
    if (view != null) {
      val imm =
        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }
  override fun onResume() {
    super.onResume()
    //by default the keyboard should be visible on this screen
    binding.searchFilterEdit.post {
      binding.searchFilterEdit.requestFocus()
      val imm =
        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(binding.searchFilterEdit, InputMethodManager.SHOW_IMPLICIT)

   }
  }

}
