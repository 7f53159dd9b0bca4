/*
 * Inflates or binds a pending-approvals screen with a ConstraintLayout root. It gathers six views:
 * an empty-state text, a swipe-refresh container, a loading container, a RecyclerView and a
 * section divider line with its title. inflate builds the tree from
 * R.layout.fragment_pending_approvals and passes it to bind. bind looks up each id in a fixed
 * order and throws a NullPointerException naming the first id not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class PendingApprovalsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Typed as a LinearLayout, because that is the type bind looks up under
   * pending_detail_progress_bar; it is not a ProgressBar widget.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final RecyclerView learnerList;

  /**
   * A plain View, so only View methods are available for the section line.
   */
  @NonNull
  public final View sectionLine;

  @NonNull
  public final TextView sectionTitle;

  private PendingApprovalsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyText,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull LinearLayout progressBar,
      @NonNull RecyclerView learnerList, @NonNull View sectionLine,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.refreshLayout = refreshLayout;
    this.progressBar = progressBar;
    this.learnerList = learnerList;
    this.sectionLine = sectionLine;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PendingApprovalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that layout parameters come from the parent; attaching is done
    // by hand, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pending_approvals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PendingApprovalsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.empty_pending_approvals;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.pending_approvals_list_refresh;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // For example, if the empty text and the refresh layout are found but this id is not, the
      // block exits here and the error message names pending_detail_progress_bar.
      id = R.id.pending_detail_progress_bar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_learner_list;
      RecyclerView learnerList = ViewBindings.findChildViewById(rootView, id);
      if (learnerList == null) {
        break missingId;
      }

      id = R.id.section_title_line;
      View sectionLine = ViewBindings.findChildViewById(rootView, id);
      if (sectionLine == null) {
        break missingId;
      }

      id = R.id.section_title_text;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six lookups have succeeded.
      return new PendingApprovalsBinding((ConstraintLayout) rootView, emptyText, refreshLayout,
          progressBar, learnerList, sectionLine, sectionTitle);
    }
    // The message takes the form "Missing required view with ID: …:id/recycler_view_learner_list",
    // using whichever id failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
