/*
 * Holds the views of one assignee row: name, username, course version, and the progress views
 * (bar, progress text, not-started and completed labels). inflate builds the row and delegates to
 * bind, which also works on a row inflated elsewhere. Both paths end in the constructor's id
 * lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.axis.R;

/**
 * Binds manager_detail_list_item: one assignee of a team course with version and progress.
 */
public final class ManagerDetailListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView assigneeName;

  @NonNull
  public final TextView assigneeUsername;

  @NonNull
  public final TextView completedWithTimestamp;

  @NonNull
  public final TextView courseVersion;

  @NonNull
  public final TextView notStarted;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  /**
   * All seven children are found here by id, so bind only needs the root. That root must be a
   * ConstraintLayout, or the cast in bind fails.
   */
  private ManagerDetailListItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.assigneeName = rootView.findViewById(R.id.assignee_name);
    this.assigneeUsername = rootView.findViewById(R.id.assignee_username);
    this.completedWithTimestamp = rootView.findViewById(R.id.completed_with_timestamp);
    this.courseVersion = rootView.findViewById(R.id.course_version);
    this.notStarted = rootView.findViewById(R.id.not_started);
    this.progressBar = rootView.findViewById(R.id.progress_bar);
    this.progressText = rootView.findViewById(R.id.progress_text);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagerDetailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manager_detail_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegating to bind keeps one path to the constructor, so an inflated row and an existing row
    // that is bound later are built the same way.
    return bind(root);
  }

  @NonNull
  public static ManagerDetailListItemBinding bind(@NonNull View rootView) {
    return new ManagerDetailListItemBinding((ConstraintLayout) rootView);
  }
}
