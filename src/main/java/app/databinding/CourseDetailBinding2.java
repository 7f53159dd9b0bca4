/*
 * Binds the course detail screen, whose root is a CoordinatorLayout holding an app bar, scrolling
 * content, a steps list, a sign-off button and several included sections. bind walks the IDs in a
 * fixed order and null-checks each required view. For an included section it hands the found view
 * to that section's own binding class, so the nested fields are ready in the same step. The
 * placeholder button is the only child allowed to be absent; any other miss ends binding with a
 * NullPointerException naming the ID. The result holds view references and nothing else.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CourseDetailBinding2 implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Nested binding for an included section; that section's views are reached through this object,
   * not through fields of this class. The same holds for displayInitials, markCompleteReason,
   * progressSection, titleSection and traineeTrainerInfoBox.
   */
  @NonNull
  public final StepDetailsBinding completedProgress;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MaterialButton courseSignOffButton;

  /**
   * The only view field that can be null after bind returns, so callers must check it before use.
   * Every other field is guaranteed non-null once binding succeeds.
   */
  @Nullable
  public final Button courseSignOffButtonPlaceholder;

  @NonNull
  public final TextView courseStepsNumbers;

  @NonNull
  public final TextView courseStepsTitle;

  /**
   * Refers to the same CoordinatorLayout as getRoot, because bind casts the root instead of
   * looking this view up.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ProgressBar detailsFullProgress;

  @NonNull
  public final TrainerInfoBinding displayInitials;

  /**
   * Declared as a plain View, so any view type under this ID is accepted without a cast.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final MarkCompleteBinding markCompleteReason;

  @NonNull
  public final NestedScrollView nestedContainer;

  @NonNull
  public final CourseProgressBinding progressSection;

  @NonNull
  public final TextView showTrainerCommentsBox;

  @NonNull
  public final NestedScrollView showTrainerCommentsBoxContainer;

  @NonNull
  public final TextView showTrainerCommentsTitle;

  @NonNull
  public final RecyclerView stepsRecyclerview;

  @NonNull
  public final CourseInfoBinding titleSection;

  @NonNull
  public final TraineeTrainerInfoBinding traineeTrainerInfoBox;

  private CourseDetailBinding2(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull StepDetailsBinding completedProgress, @NonNull ConstraintLayout constraint,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull MaterialButton courseSignOffButton,
      @Nullable Button courseSignOffButtonPlaceholder, @NonNull TextView courseStepsNumbers,
      @NonNull TextView courseStepsTitle, @NonNull CoordinatorLayout coordinator,
      @NonNull ProgressBar detailsFullProgress, @NonNull TrainerInfoBinding displayInitials,
      @NonNull View divider1, @NonNull MarkCompleteBinding markCompleteReason,
      @NonNull NestedScrollView nestedContainer, @NonNull CourseProgressBinding progressSection,
      @NonNull TextView showTrainerCommentsBox,
      @NonNull NestedScrollView showTrainerCommentsBoxContainer,
      @NonNull TextView showTrainerCommentsTitle,
      @NonNull RecyclerView stepsRecyclerview, @NonNull CourseInfoBinding titleSection,
      @NonNull TraineeTrainerInfoBinding traineeTrainerInfoBox) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.completedProgress = completedProgress;
    this.constraint = constraint;
    this.constraintLayout = constraintLayout;
    this.courseSignOffButton = courseSignOffButton;
    this.courseSignOffButtonPlaceholder = courseSignOffButtonPlaceholder;
    this.courseStepsNumbers = courseStepsNumbers;
    this.courseStepsTitle = courseStepsTitle;
    this.coordinator = coordinator;
    this.detailsFullProgress = detailsFullProgress;
    this.displayInitials = displayInitials;
    this.divider1 = divider1;
    this.markCompleteReason = markCompleteReason;
    this.nestedContainer = nestedContainer;
    this.progressSection = progressSection;
    this.showTrainerCommentsBox = showTrainerCommentsBox;
    this.showTrainerCommentsBoxContainer = showTrainerCommentsBoxContainer;
    this.showTrainerCommentsTitle = showTrainerCommentsTitle;
    this.stepsRecyclerview = stepsRecyclerview;
    this.titleSection = titleSection;
    this.traineeTrainerInfoBox = traineeTrainerInfoBox;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseDetailBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached by addView below, and only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_course_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseDetailBinding2 bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    // A miss sets no flag: it breaks out of this labelled block, and the code after the block
    // reads id to name the view. Because id is reassigned before every lookup, the message always
    // names the lookup that failed.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.completed_progress_section;
      // Included sections are found as plain views first, null-checked here, and then bound by
      // their own class. That inner bind can throw its own NullPointerException naming a child ID
      // inside the section, so an error may name an ID that does not appear in this method.
      View completedProgress = ViewBindings.findChildViewById(rootView, id);
      if (completedProgress == null) {
        break missingId;
      }
      StepDetailsBinding binding_completedProgress = StepDetailsBinding.bind(completedProgress);

      id = R.id.constraint;
      ConstraintLayout constraint = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.course_signOff_button;
      MaterialButton courseSignOffButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (courseSignOffButton == null) {
        break missingId;
      }

      // The placeholder button is optional and may be missing from the layout.
      id = R.id.course_signOff_button_placeholder;
      // With no null check, a missing placeholder leaves null in the field. The next line
      // overwrites id, so this ID never appears in an error message.
      Button courseSignOffButtonPlaceholder = (Button) ViewBindings.findChildViewById(rootView, id);

      id = R.id.course_steps_numbers;
      TextView courseStepsNumbers = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (courseStepsNumbers == null) {
        break missingId;
      }

      id = R.id.course_steps_title;
      TextView courseStepsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (courseStepsTitle == null) {
        break missingId;
      }

      // A cast of the root rather than a lookup, so it cannot be missing. It throws
      // ClassCastException if the layout's root is not a CoordinatorLayout.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.details_full_progress;
      ProgressBar detailsFullProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (detailsFullProgress == null) {
        break missingId;
      }

      id = R.id.display_initials;
      View displayInitials = ViewBindings.findChildViewById(rootView, id);
      if (displayInitials == null) {
        break missingId;
      }
      TrainerInfoBinding binding_displayInitials = TrainerInfoBinding.bind(displayInitials);

      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.mark_complete_reason;
      View markCompleteReason = ViewBindings.findChildViewById(rootView, id);
      if (markCompleteReason == null) {
        break missingId;
      }
      MarkCompleteBinding binding_markCompleteReason = MarkCompleteBinding.bind(markCompleteReason);

      id = R.id.nested_container;
      NestedScrollView nestedContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (nestedContainer == null) {
        break missingId;
      }

      id = R.id.progress_section;
      View progressSection = ViewBindings.findChildViewById(rootView, id);
      if (progressSection == null) {
        break missingId;
      }
      // Order only decides which missing ID gets reported. For example, if both progress_section
      // and steps_recyclerview were absent, the message would name progress_section, because it is
      // checked first.
      CourseProgressBinding binding_progressSection = CourseProgressBinding.bind(progressSection);

      id = R.id.show_trainer_comments_box;
      TextView showTrainerCommentsBox = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (showTrainerCommentsBox == null) {
        break missingId;
      }

      id = R.id.show_trainer_comments_box_container;
      NestedScrollView showTrainerCommentsBoxContainer = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (showTrainerCommentsBoxContainer == null) {
        break missingId;
      }

      id = R.id.show_trainer_comments_title;
      TextView showTrainerCommentsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (showTrainerCommentsTitle == null) {
        break missingId;
      }

      id = R.id.steps_recyclerview;
      RecyclerView stepsRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (stepsRecyclerview == null) {
        break missingId;
      }

      id = R.id.title_section;
      View titleSection = ViewBindings.findChildViewById(rootView, id);
      if (titleSection == null) {
        break missingId;
      }
      CourseInfoBinding binding_titleSection = CourseInfoBinding.bind(titleSection);

      id = R.id.trainee_trainer_info_box;
      View traineeTrainerInfoBox = ViewBindings.findChildViewById(rootView, id);
      if (traineeTrainerInfoBox == null) {
        break missingId;
      }
      TraineeTrainerInfoBinding binding_traineeTrainerInfoBox = TraineeTrainerInfoBinding.bind(traineeTrainerInfoBox);

      // Reached only when every required lookup and every nested bind succeeded. The root is
      // passed twice, once as rootView and once as coordinator.
      return new CourseDetailBinding2((CoordinatorLayout) rootView, appBar, collapsingToolbar,
          binding_completedProgress, constraint, constraintLayout, courseSignOffButton,
          courseSignOffButtonPlaceholder, courseStepsNumbers, courseStepsTitle, coordinator,
          detailsFullProgress, binding_displayInitials, divider1, binding_markCompleteReason,
          nestedContainer, binding_progressSection, showTrainerCommentsBox,
          showTrainerCommentsBoxContainer, showTrainerCommentsTitle, stepsRecyclerview,
          binding_titleSection, binding_traineeTrainerInfoBox);
    }
    // Converts the failing numeric ID to its resource name; for example, a missing steps list
    // reports a name ending in id/steps_recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
