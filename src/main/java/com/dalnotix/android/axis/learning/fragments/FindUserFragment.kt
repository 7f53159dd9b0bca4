/*
 * Lets the user look up another user by username and add them to a team through a
 * `ManageTeamViewModel` shared at activity scope. A search starts from the keyboard's search
 * action or Enter, and only when the view model reports an internet connection. The first user
 * found is turned into a `DraftTeamMember` and handed to the view model. The view model's
 * `draftTeamMember`, `memberHighlight` and `searchUserNotFound` data then decide what the result
 * area shows. Tapping the shown result asks the view model to decide the next screen, and its
 * event either opens role selection for a new member or goes back for an existing one.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.databinding.FindUserBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.AddMemberEventStatus
import com.dalnotix.android.axis.learning.utils.AddTeamMember
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.s9object.User

class FindUserFragment : Fragment() {
  private var _binding: FindUserBinding? = null
  /**
   * Throws if it is read before `onCreateView` assigns `_binding`.
   */
  private val binding get() = _binding!!
  /**
   * Scoped to the activity, so this fragment shares the same view model instance with the other
   * screens of `ManageTeamActivity`.
   */
  private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()

  private fun findUserWithUsername() {
    // Dropping the earlier observer before each new search keeps observers from piling up, which
    // would otherwise run the result handler once per past search.
    manageTeamViewModel.userWithUserName.removeObservers(viewLifecycleOwner)
    manageTeamViewModel.findUserWithUserName(binding.searchUserFilter.text.toString().trim())
    manageTeamViewModel.userWithUserName.observe(viewLifecycleOwner, Observer { users ->
      if (users == null || users.isEmpty()) {
        manageTeamViewModel.saveUserNotFoundToState(true)
      } else {
        // Only the first match is used. For example, with three users returned only `users[0]`
        // becomes the draft member, while all three are still stored in state.
        val member = users.first().toDraftTeamMember()
        manageTeamViewModel.maybeAddNewMember(member)
        manageTeamViewModel.saveUserNotFoundToState(false)
        manageTeamViewModel.storeUserSearchResultsInState(users)
      }
    })
  }

  private fun maybeSearchForUser(): Boolean {
    // `internetConnection` must already hold a value. The returned Boolean tells whether a search
    // was actually started.
    return if (manageTeamViewModel.internetConnection.value!!) {
      binding.findUserNoResultFound.visibility = View.GONE
      binding.findUserProgressLoader.visibility = View.VISIBLE
      findUserWithUsername()
      true
    } else {
      false
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FindUserBinding.inflate(inflater, container, false)
    // On tablet layouts the activity's save button is hidden while this screen is shown.
    if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
      (activity as ManageTeamActivity).showSaveButton(false)
    }
    (activity as ManageTeamActivity).setupTitle(resources.getString(R.string.add_member))
    return binding.root
  }

  override fun onDestroy() {
    super.onDestroy()
    // Hides the keyboard for whichever view in the activity has focus, so it does not stay open
    // after this screen is gone.
    val view = requireActivity().currentFocus
    if (view != null) {
      val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  override fun onResume() {
    super.onResume()
    // Posting defers the focus request and keyboard display until the field has been attached and
    // laid out.
    binding.searchUserFilter.post {
      binding.searchUserFilter.requestFocus()
      val imm =
        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(binding.searchUserFilter, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding.searchUserCancel.setOnClickListener {
      binding.searchUserFilter.setText("")
      binding.findUserNoResultFound.visibility = View.GONE
      binding.findUserResult.text = ""
    }

    binding.searchUserFilter.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        if (s.toString().trim() == "") {
          binding.searchUserCancel.visibility = View.GONE
          binding.findUserResult.visibility = View.GONE
        } else {
          binding.searchUserCancel.visibility = View.VISIBLE
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    })

    // The search action or an Enter key press starts the search; the event is always consumed.
    binding.searchUserFilter.setOnEditorActionListener { v, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH ||
        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            && event.action == KeyEvent.ACTION_DOWN)
      ) {
        // The keyboard is hidden before searching. The result of `maybeSearchForUser` is ignored,
        // so the action counts as handled even when offline.
        val imm =
          requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
        maybeSearchForUser()
        return@setOnEditorActionListener true
      }
      false
    }

    binding.findUserResult.setOnClickListener {
      // Requires an earlier search to have set `userWithUserName`. An empty list makes the tap do
      // nothing.
      val numOfMembers = manageTeamViewModel.userWithUserName.value!!.size
      if (numOfMembers > 0) {
        val member = manageTeamViewModel.userWithUserName.value!!.first().toDraftTeamMember()
        manageTeamViewModel.maybeNavigateToNewMemberRole(member)
      }
    }

    // `NewTeamMember` opens role selection in `SELECT_ROLE` mode with the draft member,
    // `ExistingTeamMember` returns to the previous screen, and any other status is ignored.
    val addMemberRoleObserver = EventObserver<AddTeamMember> { eventData ->
      when (eventData.eventType) {
        AddMemberEventStatus.NewTeamMember -> {
          findNavController()
            .navigate(
              FindUserFragmentDirections
                .actionMemberSearchFragmentToSwitchRoleFragment(eventData.draftTeamMember, ManageRoleStatus.SELECT_ROLE)
            )
        }
        AddMemberEventStatus.ExistingTeamMember -> {
          findNavController().navigateUp()
        }
        else -> {

        }
      }
    }
    manageTeamViewModel.specifyNewMemberRoleEvent.observe(
      viewLifecycleOwner,
      addMemberRoleObserver
    )

    manageTeamViewModel.draftTeamMember.observe(viewLifecycleOwner, Observer { member ->
      if (binding.searchUserFilter.text.trim().isNotEmpty() && member != null) {
        binding.findUserProgressLoader.visibility = View.GONE
        binding.findUserResult.text = "${member.firstName} ${member.lastName}"
        binding.findUserResult.isClickable = true
        binding.findUserResult.visibility = View.VISIBLE
      }
    })

    manageTeamViewModel.memberHighlight.observe(viewLifecycleOwner, Observer { uid ->
      if (binding.searchUserFilter.text.trim().isNotEmpty() && !uid.isNullOrEmpty()) {
        binding.findUserProgressLoader.visibility = View.GONE
        binding.findUserResult.text = "${manageTeamViewModel.draftTeamMemberMap.value!![uid]!!.firstName} " +
          manageTeamViewModel.draftTeamMemberMap.value!![uid]!!.lastName
        binding.findUserResult.isClickable = true
        binding.findUserResult.visibility = View.VISIBLE
      }
    })
    manageTeamViewModel.searchUserNotFound.observe(
      viewLifecycleOwner,
      Observer { searchUserNotFound ->
        if (binding.searchUserFilter.text.trim().isNotEmpty()) {
          // Only the "not found" case is handled here. A false value leaves the result views to
          // the other observers.
          if (searchUserNotFound!!) {
            // The typed search text is placed into the `member_not_found` string and then rendered
            // as HTML.
            val message =
              getString(
                R.string.member_not_found,
                binding.searchUserFilter.text.toString()
              ).style()
            binding.findUserNoResultFound.visibility = View.VISIBLE
            binding.findUserNoResultFound.text = message
            binding.findUserProgressLoader.visibility = View.GONE
            binding.findUserResult.isClickable = false
            binding.findUserResult.visibility = View.GONE

          }
        }
      })

  }

  // Renders the string as HTML.
  fun String.style(): Spanned {
    // Legacy mode separates block-level elements with blank lines.
    return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
  }

}

/**
 * Copies `userId`, `username`, `firstName` and `lastName` into the `DraftTeamMember` in that
 * order.
 */
fun User.toDraftTeamMember() = DraftTeamMember(userId, username, firstName, lastName)
