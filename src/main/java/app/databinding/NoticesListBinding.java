/*
 * Inflates or binds a notices list screen whose root is a FrameLayout. It collects a progress bar,
 * a RecyclerView, a SwipeRefreshLayout and an included empty-state layout, which is wrapped with
 * NoticeGuidelineBinding.bind. bind checks the ids in a fixed order and throws a
 * NullPointerException naming the first one not found below the root. inflate builds the view tree
 * from R.layout.fragment_notices_list and then calls bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class NoticesListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding for the included empty-state layout; its root is the view found under
   * no_notices_image.
   */
  @NonNull
  public final NoticeGuidelineBinding emptyState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView noticesRecycler;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private NoticesListBinding(@NonNull FrameLayout rootView,
      @NonNull NoticeGuidelineBinding emptyState, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView noticesRecycler, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.progressBar = progressBar;
    this.noticesRecycler = noticesRecycler;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; when attachToParent is true the root is added
    // below, so the parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_notices_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticesListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.no_notices_image;
      // Found as a plain View, since the included layout decides its root type, and wrapped only
      // after the null check.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Built before the remaining lookups, so NoticeGuidelineBinding.bind is called on this view
      // before the progress bar is checked.
      NoticeGuidelineBinding binding_emptyState = NoticeGuidelineBinding.bind(emptyState);

      id = R.id.notices_list_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.notices_list_recycler;
      // Looked up on its own by id, so whether the recycler sits inside the refresh layout makes
      // no difference to this lookup.
      RecyclerView noticesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (noticesRecycler == null) {
        break missingId;
      }

      id = R.id.notices_refresh;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all four lookups have succeeded.
      return new NoticesListBinding((FrameLayout) rootView, binding_emptyState, progressBar,
          noticesRecycler, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
