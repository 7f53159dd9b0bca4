/*
 * Wraps a step-progress layout so callers reach its search banner, hint text, step number and four
 * step views through typed fields instead of repeated lookups. The only entry point is bind, which
 * searches the given root for each child by resource ID in a fixed order and stops at the first
 * one that is absent. All fields other than the root are looked up beneath it. The root itself is
 * cast to ConstraintLayout, so the layout's top element must be one.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * A component composed of the following UI elements:
 *   1) A search banner with a search hint
 *   2) A display of step progress number and the step indicators
 */
@SuppressWarnings("unused")
public final class AssignStepsBinding implements ViewBinding {
  /**
   * The view passed to bind, handed back by getRoot as the ViewBinding root.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Hint that tells users to search
   */
  @NonNull
  public final TextView assignHintSearch;

  @NonNull
  public final ConstraintLayout contentSteps;

  @NonNull
  public final TextView progressStepNumber;

  @NonNull
  public final LinearLayout searchBanner;

  @NonNull
  public final View stepFour;

  @NonNull
  public final View stepOne;

  @NonNull
  public final View stepThree;

  @NonNull
  public final View stepTwo;

  private AssignStepsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView assignHintSearch, @NonNull ConstraintLayout contentSteps,
      @NonNull TextView progressStepNumber, @NonNull LinearLayout searchBanner,
      @NonNull View stepFour, @NonNull View stepOne, @NonNull View stepThree,
      @NonNull View stepTwo) {
    this.rootLayout = rootLayout;
    this.assignHintSearch = assignHintSearch;
    this.contentSteps = contentSteps;
    this.progressStepNumber = progressStepNumber;
    this.searchBanner = searchBanner;
    this.stepFour = stepFour;
    this.stepOne = stepOne;
    this.stepThree = stepThree;
    this.stepTwo = stepTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AssignStepsBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. When a lookup returns null, the break leaves it
    // naming that view, so the exception after the block reports only the first missing ID.
    int id;
    missingId: {
      id = R.id.assign_hint_search;
      TextView assignHintSearch = ViewBindings.findChildViewById(rootView, id);
      if (assignHintSearch == null) {
        break missingId;
      }
      id = R.id.content_steps;
      ConstraintLayout contentSteps = ViewBindings.findChildViewById(rootView, id);
      if (contentSteps == null) {
        break missingId;
      }
      id = R.id.progress_step_number;
      TextView progressStepNumber = ViewBindings.findChildViewById(rootView, id);
      if (progressStepNumber == null) {
        break missingId;
      }
      id = R.id.search_banner;
      LinearLayout searchBanner = ViewBindings.findChildViewById(rootView, id);
      if (searchBanner == null) {
        break missingId;
      }
      id = R.id.step_four;
      View stepFour = ViewBindings.findChildViewById(rootView, id);
      if (stepFour == null) {
        break missingId;
      }
      id = R.id.step_one;
      View stepOne = ViewBindings.findChildViewById(rootView, id);
      if (stepOne == null) {
        break missingId;
      }
      id = R.id.step_three;
      View stepThree = ViewBindings.findChildViewById(rootView, id);
      if (stepThree == null) {
        break missingId;
      }
      id = R.id.step_two;
      View stepTwo = ViewBindings.findChildViewById(rootView, id);
      if (stepTwo == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new AssignStepsBinding((ConstraintLayout) rootView, assignHintSearch, contentSteps,
          progressStepNumber, searchBanner, stepFour, stepOne, stepThree, stepTwo);
    }
    // getResourceName turns the numeric ID into its qualified resource name for the message. For
    // example, if step_one is absent the message names it, and step_three and step_two are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
