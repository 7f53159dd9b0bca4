/*
 * Gives typed access to the views of the add-assignees screen layout so callers can avoid repeated
 * id lookups. inflate builds the layout without attaching it, adds it to the parent by hand if
 * asked, and passes the root to bind. bind looks up each required child by id in a fixed order and
 * wraps the included banner in its own nested binding. If any lookup comes back null, bind stops
 * there and throws with that id's resource name, so an instance is only built when every field can
 * be filled.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AddAssigneesBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same root object here and to rootContainer.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout rootContainer;

  /**
   * A nested binding built from the content_banner_search child, so its own views are reached
   * through it rather than through a raw View.
   */
  public final AssignStepsBinding bannerSearch;

  public final ConstraintLayout teamLayout;

  public final OpaqueDisableableButton continueButton;

  public final TextView addAssigneesLabel;

  public final EpoxyRecyclerView assigneesRecycler;

  public final SwipeRefreshLayout assigneesRefresh;

  public final TextView selectAllMembers;

  public final TextView teamMembersText;

  public final TextView teamNameText;

  /**
   * Private so that only bind creates instances, and only after all nine child lookups have
   * succeeded.
   */
  private AddAssigneesBinding(ConstraintLayout rootView,
      ConstraintLayout rootContainer, AssignStepsBinding bannerSearch,
      ConstraintLayout teamLayout, OpaqueDisableableButton continueButton,
      TextView addAssigneesLabel, EpoxyRecyclerView assigneesRecycler,
      SwipeRefreshLayout assigneesRefresh, TextView selectAllMembers,
      TextView teamMembersText, TextView teamNameText) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.bannerSearch = bannerSearch;
    this.teamLayout = teamLayout;
    this.continueButton = continueButton;
    this.addAssigneesLabel = addAssigneesLabel;
    this.assigneesRecycler = assigneesRecycler;
    this.assigneesRefresh = assigneesRefresh;
    this.selectAllMembers = selectAllMembers;
    this.teamMembersText = teamMembersText;
    this.teamNameText = teamNameText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AddAssigneesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than the parent, which is what
    // bind needs; the parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_add_assignees, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static AddAssigneesBinding bind(View rootView) {
    // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException before
    // any child lookup.
    ConstraintLayout rootContainer = (ConstraintLayout) rootView;

    // Each missing child view breaks out to report its resource name.
    int id;
    // A break from this labeled block skips the return and lands on the throw below, with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.content_banner_search;
      View contentBannerSearch = ViewBindings.findChildViewById(rootView, id);
      if (contentBannerSearch == null) {
        break missingId;
      }
      // The nested bind runs its own lookups and can throw its own missing-view error for the
      // banner's children.
      AssignStepsBinding binding_contentBannerSearch = AssignStepsBinding.bind(contentBannerSearch);

      id = R.id.content_team;
      ConstraintLayout teamLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (teamLayout == null) {
        break missingId;
      }

      id = R.id.continueToReviewOrAddSupervisor;
      OpaqueDisableableButton continueButton = (OpaqueDisableableButton) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.label_add_assignees;
      TextView addAssigneesLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addAssigneesLabel == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_assignees;
      EpoxyRecyclerView assigneesRecycler = (EpoxyRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (assigneesRecycler == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_assignees_refresh;
      SwipeRefreshLayout assigneesRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (assigneesRefresh == null) {
        break missingId;
      }

      id = R.id.select_all_members;
      TextView selectAllMembers = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (selectAllMembers == null) {
        break missingId;
      }

      id = R.id.team_members;
      TextView teamMembersText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (teamMembersText == null) {
        break missingId;
      }

      id = R.id.team_name;
      TextView teamNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (teamNameText == null) {
        break missingId;
      }

      // Arguments are positional and several share a type (four TextViews, two ConstraintLayouts),
      // so a swapped order would still compile but bind the wrong views.
      return new AddAssigneesBinding((ConstraintLayout) rootView, rootContainer,
          binding_contentBannerSearch, teamLayout, continueButton, addAssigneesLabel,
          assigneesRecycler, assigneesRefresh, selectAllMembers, teamMembersText, teamNameText);
    }
    // For example, if only team_name is missing, every earlier lookup succeeds, id ends as
    // R.id.team_name, and the message names that entry in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
