/*
 * Inflates or binds a feedback screen whose root is a LinearLayout and gathers eight views into
 * final fields. Six are plain widgets: text entry, toolbar, progress bar and three text views. Two
 * are included sub-layouts that are found by id and then wrapped by calling NoInternetBinding.bind
 * and SingleViewBinding.bind. bind checks the ids in a fixed order and throws a
 * NullPointerException naming the first one that cannot be found. The one-argument inflate is
 * shorthand for inflating without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class FeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText feedbackText;

  @NonNull
  public final Toolbar feedbackToolbar;

  @NonNull
  public final TextView highlightedText;

  /**
   * A nested binding rather than a view; the included layout's own children are reached through
   * it, and its root is the view found under no_internet_course_detail.
   */
  @NonNull
  public final NoInternetBinding noInternetCourseDetail;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Also a nested binding, built by SingleViewBinding.bind from the view with id sendFeedback.
   */
  @NonNull
  public final SingleViewBinding sendFeedback;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textDescriptionTwo;

  private FeedbackBinding(@NonNull LinearLayout rootView, @NonNull EditText feedbackText,
      @NonNull Toolbar feedbackToolbar, @NonNull TextView highlightedText,
      @NonNull NoInternetBinding noInternetCourseDetail, @NonNull ProgressBar progressBar,
      @NonNull SingleViewBinding sendFeedback, @NonNull TextView textDescription,
      @NonNull TextView textDescriptionTwo) {
    this.rootView = rootView;
    this.feedbackText = feedbackText;
    this.feedbackToolbar = feedbackToolbar;
    this.highlightedText = highlightedText;
    this.noInternetCourseDetail = noInternetCourseDetail;
    this.progressBar = progressBar;
    this.sendFeedback = sendFeedback;
    this.textDescription = textDescription;
    this.textDescriptionTwo = textDescriptionTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root's layout parameters are not resolved against any
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added below when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.feedback_text;
      EditText feedbackText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackText == null) {
        break missingId;
      }

      id = R.id.feedback_toolbar;
      Toolbar feedbackToolbar = ViewBindings.findChildViewById(rootView, id);
      if (feedbackToolbar == null) {
        break missingId;
      }

      id = R.id.highlighted_text;
      TextView highlightedText = ViewBindings.findChildViewById(rootView, id);
      if (highlightedText == null) {
        break missingId;
      }

      id = R.id.no_internet_course_detail;
      // The included layout is first found as a plain View, because its root type is decided by
      // the included layout; it is wrapped in its binding only after the null check.
      View noInternetCourseDetail = ViewBindings.findChildViewById(rootView, id);
      if (noInternetCourseDetail == null) {
        break missingId;
      }
      // NoInternetBinding.bind runs before the remaining ids are checked, so it is called with
      // this view before the progress bar is looked up.
      NoInternetBinding binding_noInternetCourseDetail = NoInternetBinding.bind(noInternetCourseDetail);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sendFeedback;
      View sendFeedback = ViewBindings.findChildViewById(rootView, id);
      if (sendFeedback == null) {
        break missingId;
      }
      // Built in the same way as the other nested binding, from the view found under sendFeedback.
      SingleViewBinding binding_sendFeedback = SingleViewBinding.bind(sendFeedback);

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_description_two;
      TextView textDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (textDescriptionTwo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has succeeded, so a wrong root
      // type shows up as a ClassCastException at this point.
      return new FeedbackBinding((LinearLayout) rootView, feedbackText, feedbackToolbar,
          highlightedText, binding_noInternetCourseDetail, progressBar, binding_sendFeedback,
          textDescription, textDescriptionTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
