/*
 * Drives a screen for creating or managing a team. It inflates a binding, loads the team from the
 * navigation arguments into an activity-scoped view model, and feeds role-grouped members to a
 * controller attached to the members recycler. Most behaviour is driven by view model LiveData.
 * The member maps redraw the list, activityStatus (CREATE or MANAGE) picks titles and save-button
 * styling, and internetConnection and the two network states enable or disable the save and
 * add-member controls. On tablets outside CREATE, saving goes through the activity toolbar instead
 * of the fragment's button. App bar offset callbacks are received only between onResume and
 * onPause.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.FragmentManageTeamBinding
import com.google.android.material.appbar.AppBarLayout
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.ManageTeamController
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus.CREATE
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus.MANAGE
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.utils.ScreenLayoutUtils
import kotlin.math.abs

class ManageTeamFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    private var _binding: FragmentManageTeamBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private val args: ManageTeamFragmentArgs by navArgs()
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    private var currentTeam: DraftTeam? = null
    private lateinit var controller: ManageTeamController
    /**
     * Set once in onCreateView. It chooses between the phone controls (saveButton, plusIcon) and
     * the tablet ones (activity toolbar, addNewMember) in every helper below.
     */
    private var isTablet = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManageTeamBinding.inflate(inflater, container, false)
        currentTeam = args.currentTeam
        // This runs before the TextWatcher is attached further down, so filling the field here
        // does not call updateTeamName.
        binding.teamNameTitle.setText(manageTeamViewModel.draftTeam.value?.name)
        // The hosting activity must implement OnTeamMemberSelectedListener; otherwise this cast
        // throws ClassCastException.
        val memberSelectedListener =
            requireActivity() as ManageTeamController.OnTeamMemberSelectedListener
        controller = ManageTeamController(memberSelectedListener)
        binding.membersRecycler.setController(controller)
        manageTeamViewModel.apply {
            manageTeamViewModel.setCurrentTeam(args.currentTeam)
            currentMemberMap.observe(
                viewLifecycleOwner,
                object : Observer<Map<String, DraftTeamMember>> {
                    // This is a one-shot observer. It detaches on its first delivery, so later
                    // changes to currentMemberMap never redraw the list. Unlike the draft path,
                    // these members are grouped without filtering out inactive ones or sorting.
                    override fun onChanged(memberMap: Map<String, DraftTeamMember>) {
                        manageTeamViewModel.currentMemberMap.removeObserver(this)
                        showTeam()
                        // The controller is fed only when maybeStoreMembers returns true.
                        if (manageTeamViewModel.maybeStoreMembers(memberMap)) {
                            controller.setData(
                                manageTeamViewModel.userId(),
                                memberMap.values.groupBy { it.roleEnum() }
                            )
                        }
                    }
                }
            )
        }
        isTablet = ScreenLayoutUtils.isTabletLayout(requireContext())
        manageTeamViewModel.draftTeamMemberMap.observe(
            viewLifecycleOwner
        ) { draftMembers ->
            // Show the team once the observable has observed changes
            showTeam()
            // Only active members are shown. Sorting before groupBy makes the resulting map's keys
            // follow the order of Role's constants, because groupBy keeps the order in which keys
            // are first met.
            manageTeamViewModel.maybeStoreDraftMembers(draftMembers)
            controller.setData(
                manageTeamViewModel.userId(),
                draftMembers.values.filter { it.active }.sortedBy { it.roleEnum() }
                    .groupBy { it.roleEnum() }
            )
            // Here `!!` requires activityStatus to already have a value. In CREATE neither branch
            // runs; the save state is then handled by the activityStatus observers and the
            // TextWatcher.
            if (isTablet &&
                manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE
            ) {
                (activity as ManageTeamActivity).showSaveButton(
                    manageTeamViewModel.isTeamEditedWithValidName()
                )
            } else if (manageTeamViewModel.activityStatus.value != ManageTeamStatus.CREATE) {
                binding.saveButton.visibility =
                    if (manageTeamViewModel.isTeamEditedWithValidName()) View.VISIBLE else View.GONE
            }
        }
        manageTeamViewModel.activityStatus.observe(
            viewLifecycleOwner,
            {
                // Only CREATE is handled here; in other statuses the save control is shown or
                // hidden instead of enabled.
                if (it == ManageTeamStatus.CREATE) {
                    if (manageTeamViewModel.isTeamEditedWithValidName()) {
                        enableSaveButton()
                    } else {
                        disableSaveButton()
                    }
                }
            }
        )
        // A null highlight with a non-empty draft map redraws the list from active draft members.
        // This is what visually clears a highlight after maybeDisableHighlight. Here `!!` requires
        // draftTeamMemberMap to hold a value.
        manageTeamViewModel.memberHighlight.observe(viewLifecycleOwner) { userId ->
            if (userId == null && manageTeamViewModel.draftTeamMemberMap.value!!.isNotEmpty()) {
                controller.setData(
                    manageTeamViewModel.userId(),
                    manageTeamViewModel.draftTeamMemberMap.value!!.values.filter { it.active }
                        .sortedBy { it.roleEnum() }.groupBy { it.roleEnum() }
                )
            }
        }
        binding.teamNameTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit pushes the trimmed name to the view model before any button state is
                // computed, so isTeamEditedWithValidName sees the new text.
                manageTeamViewModel.updateTeamName(s.toString().trim())
                if (manageTeamViewModel.activityStatus.value!! == CREATE) {
                    if (manageTeamViewModel.isTeamEditedWithValidName()) {
                        if (s.toString().trim().isNotEmpty()) {
                            // In CREATE, a valid non-blank name enables save only when online.
                            // When offline, nothing changes here, and the internetConnection
                            // observer disables save.
                            if (manageTeamViewModel.internetConnection.value!!) {
                                enableSaveButton()
                            }
                        } else {
                            disableSaveButton()
                        }
                    } else {
                        disableSaveButton()
                    }
                } else {
                    // Outside CREATE this mirrors the draft-member observer: the tablet toggles
                    // the activity's save action, and the phone toggles the fragment button's
                    // visibility.
                    if (isTablet) {
                        (activity as ManageTeamActivity).showSaveButton(
                            manageTeamViewModel.isTeamEditedWithValidName()
                        )
                    } else {
                        binding.saveButton.visibility =
                            if (manageTeamViewModel.isTeamEditedWithValidName()) View.VISIBLE else View.GONE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Save wiring is chosen once, when the view is created. On the tablet path any toolbar
        // menu item triggers a save, and returning true consumes the click. Both paths save the
        // trimmed field text rather than the name stored in the view model.
        if (isTablet &&
            manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE
        ) {
            (activity as ManageTeamActivity).toolbar.setOnMenuItemClickListener {
                maybeDisableHighlight()
                manageTeamViewModel.saveUpdatedTeam(binding.teamNameTitle.text.toString().trim())
                true
            }
        } else {
            binding.saveButton.setOnClickListener {
                maybeDisableHighlight()
                manageTeamViewModel.saveUpdatedTeam(binding.teamNameTitle.text.toString().trim())
            }
        }
        // Both add-member controls clear any highlight and then navigate to member search; only
        // the view differs by form factor.
        if (isTablet) {
            binding.addNewMember.setOnClickListener {
                maybeDisableHighlight()
                findNavController().navigate(
                    ManageTeamFragmentDirections.actionManageTeamFragmentToMemberSearchFragment()
                )
            }
        } else {
            binding.plusIcon.setOnClickListener {
                maybeDisableHighlight()
                findNavController().navigate(
                    ManageTeamFragmentDirections.actionManageTeamFragmentToMemberSearchFragment()
                )
            }
        }
        // RUNNING makes the button unclickable to block repeated saves while a request is in
        // flight. FAILED restores clickability and shows a toast. SUCCESS logs the two create-team
        // analytics events only when in CREATE, and does not touch clickability.
        manageTeamViewModel.updateTeamNetworkState.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    if (manageTeamViewModel.activityStatus.value!! == CREATE) {
                        DalnotixApplication.get(requireContext()).logAnalyticsEvent(
                            EventTypes.CONVERSION_EVENT,
                            ConversionEvents.CREATE_TEAM_COMPLETE.lookupKey
                        )
                        DalnotixApplication.get(requireContext()).logFirebaseEventWithParams(
                            AnalyticsDataSource.getInstance(requireContext().assets)
                                .getFirebaseAnalyticsEventWithParams(
                                    EventTypes.TEAM_COURSES_EVENT,
                                    TeamCoursesEvents.CREATE_TEAM_BUTTON.lookupKey
                                )
                        )
                    }
                }
                Status.RUNNING -> {
                    binding.saveButton.isClickable = false
                }
                Status.FAILED -> {
                    binding.saveButton.isClickable = true
                    Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
                }
            }
        })
        // teamMemberNetworkState decides whether the add-member control is usable; see
        // updateAddUserButtonState.
        manageTeamViewModel.teamMemberNetworkState.observe(
            viewLifecycleOwner,
            Observer { networkState ->
                updateAddUserButtonState(networkState)
            }
        )
        // Sets up the mode-specific UI. CREATE shows the configuration group and relabels,
        // restyles and shows the save button disabled until a valid name and connection enable it.
        // MANAGE hides the group and leaves the button's visibility to the draft-member observer
        // and the TextWatcher.
        manageTeamViewModel.activityStatus.observe(
            viewLifecycleOwner,
            Observer {
                when (it) {
                    CREATE -> {
                        binding.configureTeamGroup.visibility = View.VISIBLE
                        (requireActivity() as ManageTeamActivity).setupTitle(resources.getString(R.string.create_team))
                        binding.saveButton.text = resources.getString(R.string.create)
                        binding.saveButton.background =
                            if (isTablet) {
                                resources.getDrawable(
                                    R.drawable.create_team_button_background,
                                    requireContext().theme
                                )
                            } else {
                                resources.getDrawable(
                                    R.color.green_assign_course,
                                    requireContext().theme
                                )
                            }
                        binding.saveButton.visibility = View.VISIBLE
                        disableSaveButton()
                    }
                    MANAGE -> {
                        binding.configureTeamGroup.visibility = View.GONE
                        (requireActivity() as ManageTeamActivity).setupTitle(resources.getString(R.string.manage_team))
                        binding.saveButton.background =
                            resources.getDrawable(R.color.action_800, requireContext().theme)
                    }
                }
            }
        )
        // Anything but true, including null, counts as offline. When back online, enableSaveButton
        // still refuses a blank name on the fragment path. The add-member control is restored from
        // the last member network state in MANAGE, and unconditionally in CREATE.
        manageTeamViewModel.internetConnection.observe(viewLifecycleOwner, { networkState ->
            if (networkState == true) {
                enableSaveButton()
                when (manageTeamViewModel.activityStatus.value) {
                    MANAGE -> {
                        manageTeamViewModel.teamMemberNetworkState.value?.let {
                            updateAddUserButtonState(it)
                        }
                    }
                    CREATE -> {
                        enableAddUser()
                    }
                    else -> {}
                }
            } else {
                disableSaveButton()
                disableAddUser()
            }
        })

        manageTeamViewModel.scrolling.observe(viewLifecycleOwner, { isScroll ->
            if (isScroll) {
                // post defers the scroll until after layout, so the recycler's children exist.
                // memberHighlightPosition indexes the recycler's current child views. For example,
                // a child bottom of 600 in landscape scrolls teamDetails to y = 750.
                binding.teamDetails.post {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        binding.teamDetails.scrollTo(
                            0,
                            binding.membersRecycler.getChildAt(
                                manageTeamViewModel.memberHighlightPosition.value!!
                            ).bottom + 150
                        )
                    } else {
                        binding.teamDetails.scrollTo(
                            0,
                            binding.membersRecycler.getChildAt(
                                manageTeamViewModel.memberHighlightPosition.value!!
                            ).bottom
                        )
                    }
                    // Resetting to false makes each scroll request act once; it does not repeat on
                    // re-observation.
                    manageTeamViewModel.scrolling.value = false
                }
            }
        })
        // Any touch clears the highlight. Returning false leaves the event unconsumed, so
        // scrolling and clicks still work.
        binding.membersRecycler.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }
        binding.teamDetails.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }
        return binding.root
    }

    /**
     * LOADED enables add-member only while internetConnection is true, and `!!` requires that
     * value to be set. LOADING always disables it. Any other NetworkState leaves the control as it
     * is.
     */
    private fun updateAddUserButtonState(networkState: NetworkState) {
        when (networkState) {
            NetworkState.LOADED -> {
                if (manageTeamViewModel.internetConnection.value!!) {
                    enableAddUser()
                } else {
                    disableAddUser()
                }
            }
            NetworkState.LOADING -> {
                disableAddUser()
            }
        }
    }

    /**
     * A disabled control is dimmed to 30% alpha and stops receiving clicks; enableAddUser reverses
     * both.
     */
    private fun disableAddUser() {
        if (isTablet) {
            binding.addNewMember.alpha = 0.3F
            binding.addNewMember.isEnabled = false
        } else {
            binding.plusIcon.alpha = 0.3F
            binding.plusIcon.isEnabled = false
        }
    }

    private fun enableAddUser() {
        if (isTablet) {
            binding.addNewMember.alpha = 1F
            binding.addNewMember.isEnabled = true
        } else {
            binding.plusIcon.isEnabled = true
            binding.plusIcon.alpha = 1F
        }
    }

    /**
     * On the tablet path outside CREATE, the activity's save action is disabled. Otherwise the
     * fragment button is disabled, dimmed by a pale green tint on tablet or 30% alpha on phone,
     * and its text is greyed.
     */
    private fun disableSaveButton() {
        if (isTablet &&
            manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE
        ) {
            (activity as ManageTeamActivity).enableSaveButton(false)
        } else {
            binding.saveButton.isEnabled = false
            if (isTablet) {
                binding.saveButton.backgroundTintList = ColorStateList.valueOf(
                    ResourcesCompat.getColor(resources, R.color.create_course_disabled_green, null)
                )
            } else {
                binding.saveButton.alpha = 0.3F
            }
            binding.saveButton.setTextColor(
                ResourcesCompat.getColor(resources, R.color.neutral_300, null)
            )
        }
    }

    /**
     * The activity path is enabled with no name check. The fragment path enables only when the
     * trimmed field text is non-blank; a blank name leaves the button in its current state rather
     * than disabling it.
     */
    private fun enableSaveButton() {
        if (isTablet &&
            manageTeamViewModel.activityStatus.value!! != ManageTeamStatus.CREATE
        ) {
            (activity as ManageTeamActivity).enableSaveButton(true)
        } else {
            if (binding.teamNameTitle.text.toString().trim().isNotEmpty()) {
                binding.saveButton.isEnabled = true
                if (isTablet) {
                    binding.saveButton.backgroundTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.green_assign_course, null)
                    )
                } else {
                    binding.saveButton.alpha = 1F
                }
                binding.saveButton.setTextColor(
                    ResourcesCompat.getColor(resources, R.color.white, null)
                )
            }
        }
    }

    /**
     * Writes happen only when a highlight is set. Every touch calls this, so without the check
     * each touch would notify the memberHighlight observers. Setting null triggers the list redraw
     * in the memberHighlight observer, and the position is reset to 0.
     */
    private fun maybeDisableHighlight() {
        if (manageTeamViewModel.memberHighlight.value != null) {
            manageTeamViewModel.memberHighlight.value = null
            manageTeamViewModel.memberHighlightPosition.value = 0
        }
    }

    /**
     * Only the MEMBER and MANAGER role strings map to their own constants. Every other value,
     * unknown strings included, becomes SUPERVISOR.
     */
    fun DraftTeamMember.roleEnum(): Role =
        when (role) {
            Role.MEMBER.role -> Role.MEMBER
            Role.MANAGER.role -> Role.MANAGER
            else -> Role.SUPERVISOR
        }

    private fun showTeam() {
        binding.learningProgressBar.visibility = View.GONE
        binding.teamDetails.visibility = View.VISIBLE
    }

    /**
     * The header counts as collapsed when the scrolled distance exceeds 90% of the collapsing
     * toolbar's height; for example, a height of 400 and an offset of -380 gives 0.95. The `!!` on
     * collapsingToolbar and appBar relies on those views existing whenever isTablet is true.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (isTablet) {
            val shouldShowToolbar =
                abs(verticalOffset).toDouble() /
                        binding.collapsingToolbar!!.height.toDouble() > 0.9
            var toolbarTitle: String
            if (shouldShowToolbar) {
                // When collapsed and the field is non-blank, the title comes from the view model's
                // draft team name, not from the field text. Otherwise it falls back to the create
                // or manage label.
                toolbarTitle = if (binding.teamNameTitle.text.toString().trim().isNotEmpty()) {
                    manageTeamViewModel.draftTeam.value!!.name.toString()
                } else if (manageTeamViewModel.activityStatus.value == CREATE) {
                    resources.getString(R.string.create_team)
                } else {
                    resources.getString(R.string.manage_team)
                }
                binding.appBar!!.elevation =
                    resources.getDimension(
                        R.dimen.assignee_detail_collapsed_header_elevation_margin
                    )
                // The collapsed state raises the app bar and pads the add-member header by 24dp
                // above and below. The expanded branch resets elevation and padding to 0.
                styleAddMemberHeader(toolbarTitle, resources.getDimension(R.dimen.margin_24dp).toInt())
            } else {
                binding.appBar!!.elevation = 0f
                when (manageTeamViewModel.activityStatus.value) {
                    CREATE -> {
                        toolbarTitle = resources.getString(R.string.create_team)
                        styleAddMemberHeader(toolbarTitle)
                    }
                    MANAGE -> {
                        toolbarTitle = resources.getString(R.string.manage_team)
                        styleAddMemberHeader(toolbarTitle)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Also sets the activity title, so every offset callback rewrites it. Padding is applied
     * equally to top and bottom, and the default of 0 removes it.
     */
    private fun styleAddMemberHeader(toolbarTitle: String, padding: Int = 0) {
        (requireActivity() as ManageTeamActivity).setupTitle(toolbarTitle)
        binding.addNewMemberContentHeader!!.setPadding(0, padding, 0, padding)
    }

    /**
     * The offset listener is removed here and re-added in onResume, so onOffsetChanged runs only
     * while the fragment is resumed, and only on tablets.
     */
    override fun onPause() {
        super.onPause()
        if (isTablet) {
            binding.appBar!!.removeOnOffsetChangedListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isTablet) {
            binding.appBar!!.addOnOffsetChangedListener(this)
        }
    }
}
