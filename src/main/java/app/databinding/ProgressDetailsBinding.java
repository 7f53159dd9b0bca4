/*
 * Binds an already inflated progress-details layout with a ConstraintLayout root to typed fields
 * for its twelve child views: text labels, a progress bar, two ConstraintLayout Groups and a
 * progress text. The only way to build it is the static bind method, which looks up every id in a
 * fixed order below the root. It returns the binding, or throws a NullPointerException naming the
 * first id that is absent. container is the root itself after a cast, so it and getRoot return the
 * same object.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class ProgressDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView awaitingApprovalLabel;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final TextView dueDateText;

  @NonNull
  public final TextView notStarted;

  @NonNull
  public final TextView pastDueText;

  /**
   * A ContentLoadingProgressBar, whose show and hide calls apply a minimum delay and a minimum
   * display time instead of toggling at once.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBarDetails;

  /**
   * A ConstraintLayout Group; setting its visibility changes the visibility of every view it
   * references, so the detail views may be shown or hidden through this field instead of one by
   * one.
   */
  @NonNull
  public final Group progressDetailsGroup;

  /**
   * Typed as AppCompatTextView, because that is the type bind looks up under progress_text.
   */
  @NonNull
  public final AppCompatTextView progressText;

  @NonNull
  public final TextView progressTitle;

  @NonNull
  public final Group startDetailsGroup;

  @NonNull
  public final TextView startDetailsText;

  @NonNull
  public final TextView startedDate;

  /**
   * Filled by casting the root rather than by an id lookup; it is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  private ProgressDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView awaitingApprovalLabel, @NonNull TextView dueDate,
      @NonNull TextView dueDateText, @NonNull TextView notStarted, @NonNull TextView pastDueText,
      @NonNull ContentLoadingProgressBar progressBarDetails, @NonNull Group progressDetailsGroup,
      @NonNull AppCompatTextView progressText, @NonNull TextView progressTitle,
      @NonNull Group startDetailsGroup, @NonNull TextView startDetailsText,
      @NonNull TextView startedDate, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.awaitingApprovalLabel = awaitingApprovalLabel;
    this.dueDate = dueDate;
    this.dueDateText = dueDateText;
    this.notStarted = notStarted;
    this.pastDueText = pastDueText;
    this.progressBarDetails = progressBarDetails;
    this.progressDetailsGroup = progressDetailsGroup;
    this.progressText = progressText;
    this.progressTitle = progressTitle;
    this.startDetailsGroup = startDetailsGroup;
    this.startDetailsText = startDetailsText;
    this.startedDate = startedDate;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // Lookups run in the order below and stop at the first failure. For example, if both due_date
    // and started_date are absent, only due_date is reported.
    missingId: {
      id = R.id.awaiting_approval_label;
      TextView awaitingApprovalLabel = ViewBindings.findChildViewById(rootView, id);
      if (awaitingApprovalLabel == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.due_date_text;
      TextView dueDateText = ViewBindings.findChildViewById(rootView, id);
      if (dueDateText == null) {
        break missingId;
      }

      id = R.id.not_started;
      TextView notStarted = ViewBindings.findChildViewById(rootView, id);
      if (notStarted == null) {
        break missingId;
      }

      id = R.id.past_due_text;
      TextView pastDueText = ViewBindings.findChildViewById(rootView, id);
      if (pastDueText == null) {
        break missingId;
      }

      id = R.id.progressBar_details;
      ContentLoadingProgressBar progressBarDetails = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDetails == null) {
        break missingId;
      }

      id = R.id.progress_details_group;
      // A Group is found like any other child view, because it is part of the view tree even
      // though it draws nothing.
      Group progressDetailsGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressDetailsGroup == null) {
        break missingId;
      }

      id = R.id.progress_text;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progress_title;
      TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      id = R.id.start_details_group;
      Group startDetailsGroup = ViewBindings.findChildViewById(rootView, id);
      if (startDetailsGroup == null) {
        break missingId;
      }

      id = R.id.start_details_text;
      TextView startDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (startDetailsText == null) {
        break missingId;
      }

      id = R.id.started_date;
      TextView startedDate = ViewBindings.findChildViewById(rootView, id);
      if (startedDate == null) {
        break missingId;
      }

      // The root type is checked only after all twelve lookups, so a wrong root type fails here
      // with a ClassCastException, not with the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ProgressDetailsBinding((ConstraintLayout) rootView, awaitingApprovalLabel,
          dueDate, dueDateText, notStarted, pastDueText, progressBarDetails, progressDetailsGroup,
          progressText, progressTitle, startDetailsGroup, startDetailsText, startedDate, container);
    }
    // Turns the id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
