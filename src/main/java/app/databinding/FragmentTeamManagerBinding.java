/*
 * Gives typed access to the team manager screen: three course lists, each inside its own
 * SwipeRefreshLayout, plus an offline banner, a no-teams layout, a loading container and a status
 * toggle. inflate builds R.layout.fragment_team_manager and passes the root to bind, which
 * resolves each view by ID in a fixed order and throws on the first one that is absent. Three of
 * the children are included layouts, which bind wraps through NoInternetBinding, CreateTeamBinding
 * and CourseStatusCountsBinding. Any exception from those nested binds propagates out of this
 * call. The public rootView field is the same object as the private root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;

/**
 * View binding for the {@code fragment_team_manager} layout, which holds a team's active,
 * approvals and completed course lists.
 */
@SuppressWarnings("unused")
public final class FragmentTeamManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final EpoxyRecyclerView activeTeamCoursesList;

  /**
   * Typed as a plain RecyclerView, unlike the active and completed lists, which are
   * EpoxyRecyclerView.
   */
  @NonNull
  public final RecyclerView approvalsTeamCoursesList;

  @NonNull
  public final EpoxyRecyclerView completedTeamCoursesList;

  @NonNull
  public final NoInternetBinding deviceOfflineBanner;

  @NonNull
  public final CreateTeamBinding noTeamsLayout;

  /**
   * Typed as a LinearLayout container and bound from the ID progressBar.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshActive;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshApprovals;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshCompleted;

  @NonNull
  public final ConstraintLayout teamCoursesListContainer;

  /**
   * Same object as rootLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CourseStatusCountsBinding teamsToggle;

  private FragmentTeamManagerBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull EpoxyRecyclerView activeTeamCoursesList,
      @NonNull RecyclerView approvalsTeamCoursesList,
      @NonNull EpoxyRecyclerView completedTeamCoursesList,
      @NonNull NoInternetBinding deviceOfflineBanner, @NonNull CreateTeamBinding noTeamsLayout,
      @NonNull LinearLayout progressBar, @NonNull SwipeRefreshLayout swipeRefreshActive,
      @NonNull SwipeRefreshLayout swipeRefreshApprovals,
      @NonNull SwipeRefreshLayout swipeRefreshCompleted,
      @NonNull ConstraintLayout teamCoursesListContainer, @NonNull ConstraintLayout rootView,
      @NonNull CourseStatusCountsBinding teamsToggle) {
    this.rootLayout = rootLayout;
    this.activeTeamCoursesList = activeTeamCoursesList;
    this.approvalsTeamCoursesList = approvalsTeamCoursesList;
    this.completedTeamCoursesList = completedTeamCoursesList;
    this.deviceOfflineBanner = deviceOfflineBanner;
    this.noTeamsLayout = noTeamsLayout;
    this.progressBar = progressBar;
    this.swipeRefreshActive = swipeRefreshActive;
    this.swipeRefreshApprovals = swipeRefreshApprovals;
    this.swipeRefreshCompleted = swipeRefreshCompleted;
    this.teamCoursesListContainer = teamCoursesListContainer;
    this.rootView = rootView;
    this.teamsToggle = teamsToggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentTeamManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root its layout parameters from that
    // parent. addView then attaches it only on request, and needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.fragment_team_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamManagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.active_team_courses_list;
      EpoxyRecyclerView activeTeamCoursesList = ViewBindings.findChildViewById(rootView, id);
      if (activeTeamCoursesList == null) {
        break missingId;
      }
      id = R.id.approvals_team_courses_list;
      RecyclerView approvalsTeamCoursesList = ViewBindings.findChildViewById(rootView, id);
      if (approvalsTeamCoursesList == null) {
        break missingId;
      }
      id = R.id.completed_team_courses_list;
      EpoxyRecyclerView completedTeamCoursesList = ViewBindings.findChildViewById(rootView, id);
      if (completedTeamCoursesList == null) {
        break missingId;
      }
      id = R.id.device_offline_banner;
      // Only the included view is found here; the next line wraps it in its own binding.
      View deviceOfflineBanner = ViewBindings.findChildViewById(rootView, id);
      if (deviceOfflineBanner == null) {
        break missingId;
      }
      NoInternetBinding binding_deviceOfflineBanner = NoInternetBinding.bind(deviceOfflineBanner);
      id = R.id.no_teams_layout;
      View noTeamsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noTeamsLayout == null) {
        break missingId;
      }
      CreateTeamBinding binding_noTeamsLayout = CreateTeamBinding.bind(noTeamsLayout);
      id = R.id.progressBar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.swipe_refresh_active;
      SwipeRefreshLayout swipeRefreshActive = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshActive == null) {
        break missingId;
      }
      id = R.id.swipe_refresh_approvals;
      SwipeRefreshLayout swipeRefreshApprovals = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshApprovals == null) {
        break missingId;
      }
      id = R.id.swipe_refresh_completed;
      SwipeRefreshLayout swipeRefreshCompleted = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshCompleted == null) {
        break missingId;
      }
      id = R.id.team_courses_list_container;
      ConstraintLayout teamCoursesListContainer = ViewBindings.findChildViewById(rootView, id);
      if (teamCoursesListContainer == null) {
        break missingId;
      }

      // Cast only after ten lookups, so a root of the wrong type is reported as ClassCastException
      // at this point rather than at the start.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // Looked up last, so the toggle is checked only once every other child has been found. It is
      // then wrapped by CourseStatusCountsBinding before construction.
      id = R.id.teams_toggle;
      View teamsToggle = ViewBindings.findChildViewById(rootView, id);
      if (teamsToggle == null) {
        break missingId;
      }
      CourseStatusCountsBinding binding_teamsToggle = CourseStatusCountsBinding.bind(teamsToggle);

      // The root is passed twice: once for the private field and once, as rootView_, for the
      // public rootView field.
      return new FragmentTeamManagerBinding((ConstraintLayout) rootView, activeTeamCoursesList,
          approvalsTeamCoursesList, completedTeamCoursesList, binding_deviceOfflineBanner,
          binding_noTeamsLayout, progressBar, swipeRefreshActive, swipeRefreshApprovals,
          swipeRefreshCompleted, teamCoursesListContainer, rootView_, binding_teamsToggle);
    }
    // id still holds the ID of the lookup that returned null; getResourceName expands it for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
