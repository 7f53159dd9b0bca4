/*
 * Builds an updates screen with three sections (your own updates, team updates and notices), all
 * driven by a view model shared with the host activity. onCreateView inflates the binding, reads
 * the notices feature flag once and creates the shared-preference data source. onViewCreated then
 * watches the alerts feature state: when it is disabled, an empty-state image is shown; otherwise
 * displayAlertsData attaches adapters and observers and starts fetches. Clicks go to the view
 * model, which emits events that this fragment observes and turns into navigation or activity
 * launches. A single progress indicator reflects both the notices and the alerts network state.
 */
package com.dalnotix.android.axis.alerts.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.alerts.AlertsFeature
import com.dalnotix.android.axis.alerts.NoticesFeature
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.NotificationsFeature
import com.dalnotix.android.axis.alerts.UpdateScreenItem
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.notices.NoticesSharedPreferenceDataSource
import com.dalnotix.android.axis.notices.ui.NoticesHelper
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.Notice
import com.dalnotix.api.Team
import coaching.toSingleStepData
import app.databinding.UpdatesBinding

class UpdatesFragment : Fragment() {

  /**
   * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment's
   * view exists.
   */
  private var _binding: UpdatesBinding? = null

  /**
   * Throws NullPointerException before onCreateView or after onDestroyView, so use it only from
   * view callbacks or from observers bound to viewLifecycleOwner.
   */
  private val binding get() = _binding!!
  /**
   * Scoped to the host activity, so flags such as loadNotices and the fetched data outlive this
   * fragment's view and are shared with other fragments of that activity.
   */
  private val model: AlertsViewModel by activityViewModels()
  /**
   * A snapshot taken in onCreateView; later changes to noticesFeatureState are not seen until the
   * view is created again.
   */
  private var noticesEnabled = true
  /**
   * Assigned in onCreateView, before any observer set up in onViewCreated writes notices through
   * it.
   */
  private lateinit var sharedPreferenceDataSource: NoticesSharedPreferenceDataSource

  /**
   * Registered during construction, because AndroidX requires result launchers to be registered
   * before the fragment is created. A true result refetches team notifications.
   */
  private val manageActivityFromTeamUpdate =
    registerForActivityResult(ManageActivityFromUpdate()) { shouldRefresh: Boolean ->
      if (shouldRefresh) {
        model.fetchAllTeamNotification()
      }
    }

  /**
   * Runs each time alertsFeatureState emits a value that is not Disabled, registering all section
   * adapters and observers and starting fetches.
   */
  private fun displayAlertsData() {
    // loadNotices lives in the shared view model, so notices are requested only once until
    // something sets the flag again, not on every view creation.
    if (model.loadNotices && noticesEnabled) {
      model.getNoticesList()
      model.loadNotices = false
    }

    // Alerts state is paired with the current notices state so that either one still loading keeps
    // the sections hidden.
    model.alertsLoaded.observe(viewLifecycleOwner) { alertsState ->
      handleLoadingState(model.noticesNetworkState.value, alertsState)
    }

    setupSelfAdapter()
    setupTeamAdapter()

    setUpNoticesAdapters()

    // Adapter clicks call model.onNoticeClicked; the resulting selection event is handled here and
    // opens the notice detail.
    model.getNoticeSelectionEvent().observe(viewLifecycleOwner,
                                       EventObserver { handleNoticeSelection(it.notice) })

    setUpViewAllNavigation()

    // Each notices list the model publishes is written to shared preferences.
    model.noticesList.observe(viewLifecycleOwner) { noticesList ->
      sharedPreferenceDataSource.updateNoticesData(noticesList)
    }
    // While an item request runs, the spinner shows and the sections stop taking clicks; on
    // failure both are restored and an error toast appears. Other statuses change nothing here.
    model.itemRequestNetworkState.observe(viewLifecycleOwner) { networkState ->
      when (networkState.status) {
        Status.RUNNING -> {
          binding.alertsListProgress.visibility = View.VISIBLE
          setNavigationEnabled(false)
          setSelectionEnabled(false)
        }
        Status.FAILED -> {
          binding.alertsListProgress.visibility = View.GONE
          setNavigationEnabled(true)
          setSelectionEnabled(true)
          Toast.makeText(
            context,
            resources.getString(R.string.common_error_message),
            Toast.LENGTH_SHORT,
          )
            .show()
        }
        else -> Unit
      }
    }

    observeInternetConnection()
  }

  /**
   * Opens the manage-team screen, passing a DraftTeam built with the fixed "manager" role and
   * MANAGE status under the keys currentTeam and manageTeamStatus.
   */
  private fun displayManageTeam(team: Team) {
    val bundle =
      Bundle().apply {
        putParcelable("currentTeam", DraftTeam(team.teamId, team.name, "manager", team.activeMembers))
        putParcelable("manageTeamStatus", ManageTeamStatus.MANAGE)
      }
    val action = UpdatesFragmentDirections.actionUpdatesFragmentToManageTeamActivity(bundle)
    findNavController().navigate(action)
  }

  /**
   * Example: noticesEnabled false, noticesState LOADING, alertsState LOADED takes the else branch,
   * so the spinner hides and the sections follow their summaries. If alertsState is LOADING, every
   * section is hidden. The notices group is shown again only when notices are enabled.
   */
  private fun handleLoadingState(noticesState: NetworkState?, alertsState: NetworkState?) {
    if ((noticesEnabled && NetworkState.LOADING == noticesState) ||
      (NetworkState.LOADING == alertsState)) {
      binding.alertsListProgress.visibility = View.VISIBLE
      binding.teamUpdates.visibility = View.GONE
      binding.selfUpdates.visibility = View.GONE
      binding.noticesGroup.visibility = View.GONE
    } else {
      binding.alertsListProgress.visibility = View.GONE
      setTeamUpdatesVisibility(model.teamNotificationSummary.value)
      setSelfUpdatesVisibility(model.myNotificationSummary.value)
      if (noticesEnabled) {
        binding.noticesGroup.visibility = View.VISIBLE
      }
    }
  }

  /**
   * A notice with no lastReadAt is marked read before the detail screen opens; notices already
   * read are not re-sent.
   */
  private fun handleNoticeSelection(notice: Notice) {
    if (notice.lastReadAt == null) {
      model.readNotice(notice)
    }
    val action = UpdatesFragmentDirections.actionUpdatesFragmentToNoticeDetail(notice)
    findNavController().navigate(action)
  }

  /**
   * Every team event first marks the team update read. A manager whose team is not
   * onlyHabitatModifiable gets the manage screen; any other case gets the team dialog.
   */
  private fun handleTeamUpdateSelection() {
    model.showTeamEvent.observe(viewLifecycleOwner, EventObserver {
      model.markTeamUpdateRead()
      if (it.role == Role.MANAGER.role && !it.onlyHabitatModifiable) {
        displayManageTeam(it)
      } else {
        val action = UpdatesFragmentDirections.actionUpdatesFragmentToShowTeamDialogFragment(it)
        findNavController().navigate(action)
      }
    })

    model.showTeamCourseEvent.observe(viewLifecycleOwner, EventObserver {
      model.markTeamUpdateRead()
      val nextAction =
        UpdatesFragmentDirections.actionUpdatesFragmentToReportingCourseDetailsFragment(it)
      findNavController().navigate(nextAction)
    })

    // Single-course and sign-off events both go through the result launcher, so a true result
    // triggers a team refetch.
    model.showSingleTeamCourseEvent.observe(viewLifecycleOwner, EventObserver {
      model.markTeamUpdateRead()
      manageActivityFromTeamUpdate.launch(it)
    })

    model.showSignOffFromUpdateEvent.observe(viewLifecycleOwner, EventObserver {
      model.markTeamUpdateRead()
      manageActivityFromTeamUpdate.launch(it)
    })
  }

  /**
   * nextAnim is ignored; entering always uses bottom_to_top and exiting always uses
   * activity_fadeout.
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
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    _binding = UpdatesBinding.inflate(inflater, container, false)
    // Read once per view creation; the NoticesFeature state is not observed afterwards.
    noticesEnabled = model.noticesFeatureState.value is NoticesFeature.Enabled
    sharedPreferenceDataSource = NoticesSharedPreferenceDataSource(requireContext())
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  /**
   * Asks the host to refresh all notifications on every resume, before super.onResume runs.
   */
  override fun onResume() {
    if (activity != null) {
      (activity as MainActivity).fetchAllNotifications()
    }
    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The safe call skips the toolbar update when no activity is attached.
    val activity = (activity as NoticesHelper?)
    activity?.updateToolBar()
    // This observer drives the whole screen setup: Disabled shows only the empty image, and any
    // other state builds the sections.
    model.alertsFeatureState.observe(viewLifecycleOwner) {
      when (it) {
        is AlertsFeature.Disabled -> {
          binding.noNoticesImage.root.visibility = View.VISIBLE
        }
        else -> {
          binding.noNoticesImage.root.visibility = View.GONE
          displayAlertsData()
        }
      }
    }
    handleTeamUpdateSelection()
  }

  /**
   * Only a true value acts. Alerts are refetched unless already LOADED or LOADING; for example, a
   * FAILED state reruns both fetches. Notices are refetched on the same condition, gated by
   * notificationsFeatureState rather than noticesEnabled.
   */
  private fun observeInternetConnection() {
    model.internetConnection.observe(viewLifecycleOwner, Observer { hasConnectivity: Boolean? ->
      if (hasConnectivity!!) {
        if (model.alertsLoaded.value != NetworkState.LOADED &&
          model.alertsLoaded.value != NetworkState.LOADING) {
          model.apply {
            fetchAllMyNotification()
            fetchAllTeamNotification()
          }
        }
        if (model.notificationsFeatureState.value is NotificationsFeature.Enabled &&
          model.noticesNetworkState.value != NetworkState.LOADED &&
          model.noticesNetworkState.value != NetworkState.LOADING) {
          model.getNoticesList()
        }
      }
    })
  }

  /**
   * Takes the course id from the first step, so empty stepsData throws NoSuchElementException and
   * a null id throws NullPointerException. The result is delivered to the host activity, not to
   * this fragment's launcher.
   */
  private fun onApprovalClicked(coachingApproval: CoachingApprovalsStepsData) {
    val assignedCourseId = coachingApproval.stepsData.first().assignedCourseId
    val reportingCourseData = ReportingCourseData(assignedCourseId!!, null)
    val intent =
      Intent(context, ManagerActivity::class.java).apply {
        putExtra("REPORTING_COURSE_DATA", reportingCourseData)
      }
    // Sign-off step data is added only when the conversion yields a value.
    coachingApproval.toSingleStepData()?.let {
      intent.putExtra("COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA", it)
    }
    ActivityCompat.startActivityForResult(context as Activity,
                                          intent,
                                          ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE,
                                          null)
  }

  /**
   * Stream updates are handed to the model with their section type; coaching approvals open the
   * manager screen directly. Any other item type is ignored.
   */
  private fun onUpdateScreenItemClicked(updateScreenItem: UpdateScreenItem, type: NotificationType) {
    if (updateScreenItem is UpdateScreenItem.StreamUpdate) {
      model.onActivityClicked(updateScreenItem.update.update, type)
    } else if (updateScreenItem is UpdateScreenItem.CoachingApproval) {
      onApprovalClicked(updateScreenItem.coachingApproval)
    }
  }

  /**
   * Toggles clickability of the same four views as setSelectionEnabled.
   */
  private fun setNavigationEnabled(isEnabled: Boolean) {
    binding.noticeUpdates.isClickable = isEnabled
    binding.urgentListRecycler.isClickable = isEnabled
    binding.selfUpdates.isClickable = isEnabled
    binding.teamUpdates.isClickable = isEnabled
  }

  private fun setSelectionEnabled(isEnabled: Boolean) {
    binding.selfUpdates.isClickable = isEnabled
    binding.noticeUpdates.isClickable =isEnabled
    binding.urgentListRecycler.isClickable =isEnabled
    binding.teamUpdates.isClickable =isEnabled
  }

  /**
   * The summary is captured at call time, so later flag changes are checked against that same
   * summary. Both a true flag and a non-null summary are needed for the section to show.
   */
  private fun setSelfUpdatesVisibility(myNotificationSummary: NotificationSummary?) {
    model.shouldShowSelfUpdates.observe(viewLifecycleOwner) { shouldShow: Boolean? ->
      binding.selfUpdates.visibility =
        if (shouldShow == true && myNotificationSummary != null) View.VISIBLE else View.GONE
    }
  }

  /**
   * The team section also needs a non-zero alertCount; for example, a true flag with alertCount 0
   * gives GONE.
   */
  private fun setTeamUpdatesVisibility(teamNotificationSummary: NotificationSummary?) {
    model.shouldShowTeamUpdates.observe(viewLifecycleOwner) { shouldShow: Boolean? ->
      binding.teamUpdates.visibility =
        if (shouldShow == true && teamNotificationSummary != null && teamNotificationSummary.alertCount != 0) {
          View.VISIBLE
        } else {
          View.GONE
        }
    }
  }

  /**
   * Both notice adapters send clicks to model.onNoticeClicked, which reaches handleNoticeSelection
   * through the selection event.
   */
  private fun setUpNoticesAdapters() {
    if (noticesEnabled) {
      val updateHighlightAdapter =
        NoticeHighlightAdapter(NoticeClickListener { noticeUpdateItem ->
          model.onNoticeClicked(noticeUpdateItem.notice)
        })
      val urgentUpdateAdapter =
        UrgentNoticeAdapter(NoticeClickListener { noticeUpdateItem ->
          model.onNoticeClicked(noticeUpdateItem.notice)
        })
      model.noticesSummary.observe(viewLifecycleOwner) {
        // "View all" appears when there are more alerts than shown: alertCount 7 with 3 highlights
        // and 2 urgent notices (5 shown) shows it, while alertCount 5 hides it.
        binding.noticeUpdates.setViewAllVisibility(it.alertCount > it.unreadHighlights.size + it.urgentNotices.size)
        binding.noticeUpdates.setRecyclerVisibility(it.unreadHighlights.isEmpty(),
                                                    resources.getString(R.string.no_notices_update))
        updateHighlightAdapter.submitList(it.unreadHighlights)
        urgentUpdateAdapter.submitList(it.urgentNotices)
      }

      // Each notices state change is paired with the latest alerts state.
      model.noticesNetworkState.observe(viewLifecycleOwner) { networkState ->
        handleLoadingState(networkState, model.alertsLoaded.value)
      }

      binding.noticeUpdates.setAdapter(updateHighlightAdapter)
      binding.urgentListRecycler.setAdapter(urgentUpdateAdapter)
    } else {
      // With notices disabled, the group is hidden and no notice adapters or observers are
      // attached.
      binding.noticesGroup.visibility = View.GONE
    }
  }

  /**
   * Self and team "View all" open the same list destination with their type; notices open the
   * notices list with an empty string and true.
   */
  private fun setUpViewAllNavigation() {
    binding.selfUpdates.setViewAllListener(View.OnClickListener {
      val action = UpdatesFragmentDirections.actionUpdatesFragmentToUpdateActivityFragment(NotificationType.SELF)
      findNavController().navigate(action)
    })

    binding.teamUpdates.setViewAllListener(View.OnClickListener {
      val action = UpdatesFragmentDirections.actionUpdatesFragmentToUpdateActivityFragment(NotificationType.TEAM)
      findNavController().navigate(action)
    })

    binding.noticeUpdates.setViewAllListener(View.OnClickListener {
      val action = UpdatesFragmentDirections.actionUpdatesFragmentToNoticesListFragment("", true)
      findNavController().navigate(action)
    })
  }

  private fun setupSelfAdapter() {
    val selfUpdatesAdapter =
      UpdateAdapter(UpdateScreenItemClickListener { update: UpdateScreenItem, type: NotificationType ->
        onUpdateScreenItemClicked(update, type)
      }, NotificationType.SELF, model)
    // Starts a fetch of your own notifications each time this section is set up.
    model.apply { fetchAllMyNotification() }
    model.myNotificationSummary.observe(viewLifecycleOwner) {
      // For example, alertCount 4 with 3 unread highlights shows "View all".
      binding.selfUpdates.setViewAllVisibility(it.alertCount > it.unreadHighlights.size)
      binding.selfUpdates.setRecyclerVisibility(it.unreadHighlights.isEmpty(),
                                                resources.getString(R.string.empty_section_message))
      selfUpdatesAdapter.submitList(it.unreadHighlights)
    }
    binding.selfUpdates.setAdapter(selfUpdatesAdapter)
  }

  private fun setupTeamAdapter() {
    val teamUpdatesAdapter =
      UpdateAdapter(UpdateScreenItemClickListener { update: UpdateScreenItem, type: NotificationType ->
        onUpdateScreenItemClicked(update, type)
      }, NotificationType.TEAM, model)
    // Starts a team fetch each time this section is set up.
    model.apply { fetchAllTeamNotification() }
    model.teamNotificationSummary.observe(viewLifecycleOwner) {
      // A zero alertCount hides the whole team section, regardless of shouldShowTeamUpdates.
      binding.teamUpdates.visibility = when (it.alertCount) {
        0 -> View.GONE
        else -> View.VISIBLE
      }
      binding.teamUpdates.setViewAllVisibility(it.alertCount > it.unreadHighlights.size)
      binding.teamUpdates.setRecyclerVisibility(it.unreadHighlights.isEmpty(),
                                                resources.getString(R.string.empty_section_message))
      teamUpdatesAdapter.submitList(it.unreadHighlights)
    }
    binding.teamUpdates.setAdapter(teamUpdatesAdapter)
  }
}
