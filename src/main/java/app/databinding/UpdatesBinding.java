/*
 * Binds an updates screen rooted at a LinearLayout: a progress container, three summary views, an
 * urgent-items recycler, a constraint Group, and an included layout wrapped in
 * NoticeGuidelineBinding. inflate creates the view and passes it to bind. bind resolves the
 * children in a fixed order, wrapping the included layout as it goes, and throws a
 * NullPointerException naming the first missing id. The root also fills the updatesFragment field,
 * so the two refer to the same view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.alerts.ui.UpdateSummaryView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the fragment_updates layout.
 * The root is the actual layout that this binds.
 */
public final class UpdatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout alertsListProgress;

  /**
   * A nested binding over an included layout, not an image view. Its child views are reached
   * through it.
   */
  @NonNull
  public final NoticeGuidelineBinding noNoticesImage;

  @NonNull
  public final UpdateSummaryView noticeUpdates;

  /**
   * A ConstraintLayout Group changes the visibility of the views it references together. It is
   * found here like any other child.
   */
  @NonNull
  public final Group noticesGroup;

  @NonNull
  public final UpdateSummaryView selfUpdates;

  @NonNull
  public final UpdateSummaryView teamUpdates;

  /**
   * Not a separate view: bind sets it to the root itself.
   */
  @NonNull
  public final LinearLayout updatesFragment;

  @NonNull
  public final RecyclerView urgentListRecycler;

  private UpdatesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alertsListProgress, @NonNull NoticeGuidelineBinding noNoticesImage,
      @NonNull UpdateSummaryView noticeUpdates, @NonNull Group noticesGroup,
      @NonNull UpdateSummaryView selfUpdates, @NonNull UpdateSummaryView teamUpdates,
      @NonNull LinearLayout updatesFragment, @NonNull RecyclerView urgentListRecycler) {
    this.rootView = rootView;
    this.alertsListProgress = alertsListProgress;
    this.noNoticesImage = noNoticesImage;
    this.noticeUpdates = noticeUpdates;
    this.noticesGroup = noticesGroup;
    this.selfUpdates = selfUpdates;
    this.teamUpdates = teamUpdates;
    this.updatesFragment = updatesFragment;
    this.urgentListRecycler = urgentListRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached, then adds the view only when attachToParent is true. That case needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_updates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdatesBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.alerts_list_progress;
      LinearLayout alertsListProgress = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (alertsListProgress == null) {
        break missingId;
      }

      id = R.id.no_notices_image;
      // Looked up as a plain View with no cast, then wrapped by NoticeGuidelineBinding.bind after
      // the null check.
      View noNoticesImage = ViewBindings.findChildViewById(rootView, id);
      if (noNoticesImage == null) {
        break missingId;
      }
      NoticeGuidelineBinding binding_noNoticesImage = NoticeGuidelineBinding.bind(noNoticesImage);

      id = R.id.notice_updates;
      // The cast throws ClassCastException if the view at this id is not an UpdateSummaryView. The
      // same holds for self_updates and team_updates.
      UpdateSummaryView noticeUpdates = (UpdateSummaryView) ViewBindings.findChildViewById(rootView, id);
      if (noticeUpdates == null) {
        break missingId;
      }

      id = R.id.notices_group;
      Group noticesGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (noticesGroup == null) {
        break missingId;
      }

      id = R.id.self_updates;
      UpdateSummaryView selfUpdates = (UpdateSummaryView) ViewBindings.findChildViewById(rootView, id);
      if (selfUpdates == null) {
        break missingId;
      }

      id = R.id.team_updates;
      UpdateSummaryView teamUpdates = (UpdateSummaryView) ViewBindings.findChildViewById(rootView, id);
      if (teamUpdates == null) {
        break missingId;
      }

      // No lookup is made; the root is cast directly. A root that is not a LinearLayout fails here
      // with ClassCastException before urgent_list_recycler is checked.
      LinearLayout updatesFragment = (LinearLayout) rootView;

      id = R.id.urgent_list_recycler;
      RecyclerView urgentListRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (urgentListRecycler == null) {
        break missingId;
      }

      return new UpdatesBinding((LinearLayout) rootView, alertsListProgress,
          binding_noNoticesImage, noticeUpdates, noticesGroup, selfUpdates, teamUpdates,
          updatesFragment, urgentListRecycler);
    }
    // id still names the last lookup tried, so the message points at the first required view that
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
