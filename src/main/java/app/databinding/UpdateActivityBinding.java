/*
 * Binds a list screen made of a swipe-to-refresh layout, a recycler, an empty-list message, a
 * progress container and a ComposeView. The ComposeView lets Jetpack Compose content sit inside
 * this View layout. inflate creates the view and passes it to bind. bind resolves five required
 * children in order and throws a NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the update_activity_fragment layout.
 * The root is the actual layout that this binds.
 */
public final class UpdateActivityBinding implements ViewBinding {
  /**
   * Named root rather than rootView, unlike the other bindings. getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout activityListProgress;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView alertsListRecycler;

  @NonNull
  public final TextView emptyUpdatesMessage;

  @NonNull
  public final ComposeView toggleComposeView;

  private UpdateActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout activityListProgress, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RecyclerView alertsListRecycler, @NonNull TextView emptyUpdatesMessage,
      @NonNull ComposeView toggleComposeView) {
    // The constructor parameter rootView is stored in the field root.
    this.root = rootView;
    this.activityListProgress = activityListProgress;
    this.refreshLayout = refreshLayout;
    this.alertsListRecycler = alertsListRecycler;
    this.emptyUpdatesMessage = emptyUpdatesMessage;
    this.toggleComposeView = toggleComposeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true; the view is added by hand below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.update_activity_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateActivityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.activity_list_progress;
      LinearLayout activityListProgress = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (activityListProgress == null) {
        break missingId;
      }

      // Ids and fields differ here: activity_refresh fills refreshLayout, and
      // empty_updates_list_message fills emptyUpdatesMessage. Search by id name when changing the
      // layout.
      id = R.id.activity_refresh;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.alerts_list_recycler;
      RecyclerView alertsListRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (alertsListRecycler == null) {
        break missingId;
      }

      id = R.id.empty_updates_list_message;
      TextView emptyUpdatesMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyUpdatesMessage == null) {
        break missingId;
      }

      id = R.id.toggle_compose_view;
      // A view at this id that is not a ComposeView throws ClassCastException rather than the
      // missing-view error.
      ComposeView toggleComposeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (toggleComposeView == null) {
        break missingId;
      }

      // Every lookup succeeded by this point. Only the cast of the root to ConstraintLayout can
      // still fail.
      return new UpdateActivityBinding((ConstraintLayout) rootView, activityListProgress,
          refreshLayout, alertsListRecycler, emptyUpdatesMessage, toggleComposeView);
    }
    // id holds the lookup that broke out, e.g. toggle_compose_view if only that one was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
