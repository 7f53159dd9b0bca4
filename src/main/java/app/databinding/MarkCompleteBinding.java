/*
 * Wraps an already inflated mark-complete layout whose root is a ConstraintLayout, giving typed
 * access to six text views: comment and reason values with their labels, plus trainer comments
 * text and label. With no inflate method, callers inflate the layout themselves and pass its root
 * to bind, which returns a complete holder or throws naming the first required view it could not
 * find.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MarkCompleteBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView markCompleteComment;

  public final TextView markCompleteCommentsLabel;

  public final TextView markCompleteReason;

  public final TextView markCompleteReasonLabel;

  public final TextView trainerCommentsExplanation;

  public final TextView trainerCommentsLabel;

  private MarkCompleteBinding(ConstraintLayout rootView,
      TextView markCompleteComment, TextView markCompleteCommentsLabel,
      TextView markCompleteReason, TextView markCompleteReasonLabel,
      TextView trainerCommentsExplanation, TextView trainerCommentsLabel) {
    this.rootView = rootView;
    this.markCompleteComment = markCompleteComment;
    this.markCompleteCommentsLabel = markCompleteCommentsLabel;
    this.markCompleteReason = markCompleteReason;
    this.markCompleteReasonLabel = markCompleteReasonLabel;
    this.trainerCommentsExplanation = trainerCommentsExplanation;
    this.trainerCommentsLabel = trainerCommentsLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MarkCompleteBinding bind(View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first miss; id always holds the id just
    // looked up, so the shared throw names that view, e.g. if the reason text is absent the
    // message carries mark_complete_reason even when later views are also missing.
    missingId: {
      id = R.id.mark_complete_comment;
      TextView markCompleteComment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (markCompleteComment == null) {
        break missingId;
      }

      id = R.id.mark_complete_comments_label;
      TextView markCompleteCommentsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (markCompleteCommentsLabel == null) {
        break missingId;
      }

      id = R.id.mark_complete_reason;
      TextView markCompleteReason = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (markCompleteReason == null) {
        break missingId;
      }

      id = R.id.mark_complete_reason_label;
      TextView markCompleteReasonLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (markCompleteReasonLabel == null) {
        break missingId;
      }

      id = R.id.trainer_comments_explanation;
      TextView trainerCommentsExplanation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsExplanation == null) {
        break missingId;
      }

      id = R.id.trainer_comments_label;
      TextView trainerCommentsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsLabel == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the view passed in is not a
      // ConstraintLayout, but only after all six lookups succeeded.
      return new MarkCompleteBinding((ConstraintLayout) rootView, markCompleteComment,
          markCompleteCommentsLabel, markCompleteReason, markCompleteReasonLabel,
          trainerCommentsExplanation, trainerCommentsLabel);
    }
    // getResourceName converts the int id into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
