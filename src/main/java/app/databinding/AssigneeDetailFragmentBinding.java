/*
 * Connects the views of the fragment_assignee_detail layout to typed final fields so callers can
 * reach each view without looking it up themselves. There are two ways in. inflate builds the view
 * tree from that layout and passes its root to bind. A caller can also hand an existing root
 * straight to bind. bind looks up every required child id in a fixed order and stops at the first
 * one that is absent, reporting it by resource name in a NullPointerException. Only when all views
 * are present does it call the private constructor, which stores each view in its field and keeps
 * no other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.dalnotix.android.axis.R;

/**
 * Holds one reference per required view. Every field is final and set once in the constructor, so
 * an instance always points into the single view tree it was bound to and never to a later one.
 */
public final class AssigneeDetailFragmentBinding implements ViewBinding {
  /**
   * The root the views were found under. bind casts it to CoordinatorLayout, so a layout whose
   * root is any other type fails with ClassCastException before an instance exists.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout assignByDetailsSection;

  @NonNull
  public final AppBarLayout assigneeDetailAppBar;

  @NonNull
  public final CollapsingToolbarLayout assigneeDetailCollapsingToolbar;

  /**
   * Typed as ContentLoadingProgressBar rather than a plain ProgressBar, so callers can use its
   * show and hide methods. Those methods delay showing the bar and keep it up for a minimum time,
   * which avoids brief flashes.
   */
  @NonNull
  public final ContentLoadingProgressBar assigneeDetailCourseProgressBar;

  @NonNull
  public final AppCompatTextView assigneeDetailCourseProgressText;

  @NonNull
  public final TextView assigneeDetailCourseTitle;

  @NonNull
  public final TextView assigneeDetailCourseVersion;

  @NonNull
  public final ConstraintLayout assigneeDetailHeader;

  @NonNull
  public final TextView assigneeDetailTitle;

  @NonNull
  public final ConstraintLayout assigneeDetailTraineeCourseInfoContainer;

  /**
   * Same object as rootView. bind fills it by casting the root itself, not by an id lookup, so
   * this field and getRoot always return the same instance.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView assignerFullName;

  @NonNull
  public final TextView assignerLabel;

  @NonNull
  public final ConstraintLayout assignmentReasonSection;

  /**
   * Typed only as View, so callers reach base View methods such as visibility without a cast but
   * nothing more specific.
   */
  @NonNull
  public final View assignmentReasonSectionBorder;

  @NonNull
  public final TextView courseAwaitingApprovalWarning;

  @NonNull
  public final TextView courseNotStartedWarning;

  @NonNull
  public final View courseProgressSectionBorder;

  @NonNull
  public final TextView courseProgressTitle;

  @NonNull
  public final TextView courseStartDetailLabel;

  @NonNull
  public final ConstraintLayout courseStartDetailsSection;

  /**
   * Typed as AppCompatTextView, which extends TextView, so it can be passed anywhere a TextView is
   * expected.
   */
  @NonNull
  public final AppCompatTextView courseStepsCompletedFraction;

  @NonNull
  public final TextView courseStepsCompletedLabel;

  /**
   * The binding only supplies the list view; no adapter is set here, so the caller must attach one
   * before any items appear.
   */
  @NonNull
  public final RecyclerView courseStepsList;

  @NonNull
  public final View courseStepsSectionBorder;

  @NonNull
  public final ConstraintLayout courseStepsSectionHeaderContainer;

  @NonNull
  public final TextView courseStepsSectionTitle;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final ConstraintLayout dueDateDetails;

  @NonNull
  public final TextView dueDateLabel;

  /**
   * A Guideline is an invisible positioning aid for ConstraintLayout with no content to fill. It
   * is still required like every other view with an id, so removing it from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView markedCompleteReasonExplain;

  @NonNull
  public final TextView markedCompleteReasonTitle;

  @NonNull
  public final TextView pastDueLabel;

  /**
   * The outer scroll container, a different NestedScrollView instance from
   * trainerCommentsInputBoxContainer.
   */
  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final View signOffSectionBorder;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final View traineeDetailsSectionBorder;

  @NonNull
  public final TextView traineeFullName;

  @NonNull
  public final TextView traineeLabel;

  @NonNull
  public final TextView traineeName;

  @NonNull
  public final TextView traineeNameLabel;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
   * call shows or hides that whole set of views at once.
   */
  @NonNull
  public final Group traineeSignOffGroup;

  @NonNull
  public final TextView traineeSignOffSectionTitle;

  @NonNull
  public final TextView traineeTime;

  @NonNull
  public final TextView traineeTimeLabel;

  @NonNull
  public final TextView traineeUsername;

  @NonNull
  public final TextView trainerComments;

  /**
   * The only field typed as EditText, so it is the one view in this binding whose text the user
   * can edit through an input type.
   */
  @NonNull
  public final EditText trainerCommentsInputBox;

  /**
   * Wraps the input box in its own scroll container, separate from scrollContainer, so long input
   * scrolls inside this box.
   */
  @NonNull
  public final NestedScrollView trainerCommentsInputBoxContainer;

  @NonNull
  public final TextView trainerCommentsLabel;

  @NonNull
  public final TextView trainerCommentsTitle;

  @NonNull
  public final TextView trainerName;

  @NonNull
  public final TextView trainerNameLabel;

  @NonNull
  public final TextView trainerReason;

  @NonNull
  public final TextView trainerReasonLabel;

  @NonNull
  public final ConstraintLayout trainerSignOffSection;

  @NonNull
  public final TextView trainerSignOffSectionTitle;

  @NonNull
  public final TextView trainerTime;

  @NonNull
  public final TextView trainerTimeLabel;

  /**
   * Private, so bind is the only way to build an instance. bind must pass its locals in exactly
   * this order, because many neighbouring parameters share a type such as TextView and a swap
   * would still compile but wire the wrong views.
   */
  private AssigneeDetailFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout assignByDetailsSection, @NonNull AppBarLayout assigneeDetailAppBar,
      @NonNull CollapsingToolbarLayout assigneeDetailCollapsingToolbar,
      @NonNull ContentLoadingProgressBar assigneeDetailCourseProgressBar,
      @NonNull AppCompatTextView assigneeDetailCourseProgressText,
      @NonNull TextView assigneeDetailCourseTitle, @NonNull TextView assigneeDetailCourseVersion,
      @NonNull ConstraintLayout assigneeDetailHeader, @NonNull TextView assigneeDetailTitle,
      @NonNull ConstraintLayout assigneeDetailTraineeCourseInfoContainer,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView assignerFullName,
      @NonNull TextView assignerLabel, @NonNull ConstraintLayout assignmentReasonSection,
      @NonNull View assignmentReasonSectionBorder,
      @NonNull TextView courseAwaitingApprovalWarning, @NonNull TextView courseNotStartedWarning,
      @NonNull View courseProgressSectionBorder, @NonNull TextView courseProgressTitle,
      @NonNull TextView courseStartDetailLabel,
      @NonNull ConstraintLayout courseStartDetailsSection,
      @NonNull AppCompatTextView courseStepsCompletedFraction,
      @NonNull TextView courseStepsCompletedLabel, @NonNull RecyclerView courseStepsList,
      @NonNull View courseStepsSectionBorder,
      @NonNull ConstraintLayout courseStepsSectionHeaderContainer,
      @NonNull TextView courseStepsSectionTitle, @NonNull TextView dueDate,
      @NonNull ConstraintLayout dueDateDetails, @NonNull TextView dueDateLabel,
      @NonNull Guideline guideline, @NonNull TextView markedCompleteReasonExplain,
      @NonNull TextView markedCompleteReasonTitle, @NonNull TextView pastDueLabel,
      @NonNull NestedScrollView scrollContainer, @NonNull View signOffSectionBorder,
      @NonNull TextView startDate, @NonNull View traineeDetailsSectionBorder,
      @NonNull TextView traineeFullName, @NonNull TextView traineeLabel,
      @NonNull TextView traineeName, @NonNull TextView traineeNameLabel,
      @NonNull Group traineeSignOffGroup, @NonNull TextView traineeSignOffSectionTitle,
      @NonNull TextView traineeTime, @NonNull TextView traineeTimeLabel,
      @NonNull TextView traineeUsername, @NonNull TextView trainerComments,
      @NonNull EditText trainerCommentsInputBox,
      @NonNull NestedScrollView trainerCommentsInputBoxContainer,
      @NonNull TextView trainerCommentsLabel, @NonNull TextView trainerCommentsTitle,
      @NonNull TextView trainerName, @NonNull TextView trainerNameLabel,
      @NonNull TextView trainerReason, @NonNull TextView trainerReasonLabel,
      @NonNull ConstraintLayout trainerSignOffSection,
      @NonNull TextView trainerSignOffSectionTitle, @NonNull TextView trainerTime,
      @NonNull TextView trainerTimeLabel) {
    // Plain assignments with no null checks. Non-null values are ensured by bind, which leaves
    // through the error path before reaching the constructor if any lookup returned null.
    this.rootView = rootView;
    this.assignByDetailsSection = assignByDetailsSection;
    this.assigneeDetailAppBar = assigneeDetailAppBar;
    this.assigneeDetailCollapsingToolbar = assigneeDetailCollapsingToolbar;
    this.assigneeDetailCourseProgressBar = assigneeDetailCourseProgressBar;
    this.assigneeDetailCourseProgressText = assigneeDetailCourseProgressText;
    this.assigneeDetailCourseTitle = assigneeDetailCourseTitle;
    this.assigneeDetailCourseVersion = assigneeDetailCourseVersion;
    this.assigneeDetailHeader = assigneeDetailHeader;
    this.assigneeDetailTitle = assigneeDetailTitle;
    this.assigneeDetailTraineeCourseInfoContainer = assigneeDetailTraineeCourseInfoContainer;
    // Receives the same root object as rootView, so changing one field's source in bind without
    // the other would split them.
    this.coordinatorLayout = coordinatorLayout;
    this.assignerFullName = assignerFullName;
    this.assignerLabel = assignerLabel;
    this.assignmentReasonSection = assignmentReasonSection;
    this.assignmentReasonSectionBorder = assignmentReasonSectionBorder;
    this.courseAwaitingApprovalWarning = courseAwaitingApprovalWarning;
    this.courseNotStartedWarning = courseNotStartedWarning;
    this.courseProgressSectionBorder = courseProgressSectionBorder;
    this.courseProgressTitle = courseProgressTitle;
    this.courseStartDetailLabel = courseStartDetailLabel;
    this.courseStartDetailsSection = courseStartDetailsSection;
    this.courseStepsCompletedFraction = courseStepsCompletedFraction;
    this.courseStepsCompletedLabel = courseStepsCompletedLabel;
    this.courseStepsList = courseStepsList;
    this.courseStepsSectionBorder = courseStepsSectionBorder;
    this.courseStepsSectionHeaderContainer = courseStepsSectionHeaderContainer;
    this.courseStepsSectionTitle = courseStepsSectionTitle;
    this.dueDate = dueDate;
    this.dueDateDetails = dueDateDetails;
    this.dueDateLabel = dueDateLabel;
    this.guideline = guideline;
    this.markedCompleteReasonExplain = markedCompleteReasonExplain;
    this.markedCompleteReasonTitle = markedCompleteReasonTitle;
    this.pastDueLabel = pastDueLabel;
    this.scrollContainer = scrollContainer;
    this.signOffSectionBorder = signOffSectionBorder;
    this.startDate = startDate;
    this.traineeDetailsSectionBorder = traineeDetailsSectionBorder;
    this.traineeFullName = traineeFullName;
    this.traineeLabel = traineeLabel;
    this.traineeName = traineeName;
    this.traineeNameLabel = traineeNameLabel;
    this.traineeSignOffGroup = traineeSignOffGroup;
    this.traineeSignOffSectionTitle = traineeSignOffSectionTitle;
    this.traineeTime = traineeTime;
    this.traineeTimeLabel = traineeTimeLabel;
    this.traineeUsername = traineeUsername;
    this.trainerComments = trainerComments;
    this.trainerCommentsInputBox = trainerCommentsInputBox;
    this.trainerCommentsInputBoxContainer = trainerCommentsInputBoxContainer;
    this.trainerCommentsLabel = trainerCommentsLabel;
    this.trainerCommentsTitle = trainerCommentsTitle;
    this.trainerName = trainerName;
    this.trainerNameLabel = trainerNameLabel;
    this.trainerReason = trainerReason;
    this.trainerReasonLabel = trainerReasonLabel;
    this.trainerSignOffSection = trainerSignOffSection;
    this.trainerSignOffSectionTitle = trainerSignOffSectionTitle;
    this.trainerTime = trainerTime;
    this.trainerTimeLabel = trainerTimeLabel;
  }

  /**
   * Narrows the return type of the ViewBinding method from View to CoordinatorLayout, so callers
   * get the root typed without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the instance stored at construction. It is the layout's root, not the parent passed
    // to inflate.
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. parent may be null only when attachToParent is
   * false; with true, parent.addView is called on it directly.
   */
  @NonNull
  public static AssigneeDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater can build layout params from
    // it while the attach decision is left to the lines below. The call then returns the layout's
    // own root rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_assignee_detail, parent, false);
    // Attaching here rather than through the inflater keeps root pointing at the layout root. For
    // example, inflate(inflater, container, true) adds the root to container and still binds from
    // the root, not from container.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes this throw after the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Works on a view tree built elsewhere as well as on one from inflate. No view is created here;
   * each one is only found.
   */
  @NonNull
  public static AssigneeDetailFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is set before each lookup so that, after a break,
    // it still names the view that was not found.
    int id;
    // A labeled block used as a forward jump. Every failed lookup breaks out to the error path
    // below, and the block's only normal exit is the return at its end, so code after the block
    // runs only for a missing view.
    missingId: {
      id = R.id.assign_by_details_section;
      // findChildViewById is generic in its return type, so the type is checked at this
      // assignment. A view with this id but a different class throws ClassCastException here
      // instead of producing null.
      ConstraintLayout assignByDetailsSection = ViewBindings.findChildViewById(rootView, id);
      // First failure wins. The lookups run in field order and the first missing id ends the
      // search, so only one missing view is reported even when several are absent.
      if (assignByDetailsSection == null) {
        break missingId;
      }

      id = R.id.assignee_detail_app_bar;
      AppBarLayout assigneeDetailAppBar = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailAppBar == null) {
        break missingId;
      }

      id = R.id.assignee_detail_collapsing_toolbar;
      CollapsingToolbarLayout assigneeDetailCollapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailCollapsingToolbar == null) {
        break missingId;
      }

      // Assigned to a ContentLoadingProgressBar variable, so the layout must declare that class
      // for this id, not a plain ProgressBar.
      id = R.id.assignee_detail_course_progress_bar;
      ContentLoadingProgressBar assigneeDetailCourseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailCourseProgressBar == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_progress_text;
      AppCompatTextView assigneeDetailCourseProgressText = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailCourseProgressText == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_title;
      TextView assigneeDetailCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailCourseTitle == null) {
        break missingId;
      }

      id = R.id.assignee_detail_course_version;
      TextView assigneeDetailCourseVersion = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailCourseVersion == null) {
        break missingId;
      }

      id = R.id.assignee_detail_header;
      ConstraintLayout assigneeDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailHeader == null) {
        break missingId;
      }

      id = R.id.assignee_detail_title;
      TextView assigneeDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailTitle == null) {
        break missingId;
      }

      id = R.id.assignee_detail_trainee_course_info_container;
      ConstraintLayout assigneeDetailTraineeCourseInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (assigneeDetailTraineeCourseInfoContainer == null) {
        break missingId;
      }

      // The root itself is taken by cast, not looked up, and id is left unchanged. If the root is
      // not a CoordinatorLayout the cast throws ClassCastException, but a view missing among the
      // ten lookups above is reported first.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.assigner_full_name;
      TextView assignerFullName = ViewBindings.findChildViewById(rootView, id);
      if (assignerFullName == null) {
        break missingId;
      }

      id = R.id.assigner_label;
      TextView assignerLabel = ViewBindings.findChildViewById(rootView, id);
      if (assignerLabel == null) {
        break missingId;
      }

      id = R.id.assignment_reason_section;
      ConstraintLayout assignmentReasonSection = ViewBindings.findChildViewById(rootView, id);
      if (assignmentReasonSection == null) {
        break missingId;
      }

      id = R.id.assignment_reason_section_border;
      View assignmentReasonSectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (assignmentReasonSectionBorder == null) {
        break missingId;
      }

      id = R.id.course_awaiting_approval_warning;
      TextView courseAwaitingApprovalWarning = ViewBindings.findChildViewById(rootView, id);
      if (courseAwaitingApprovalWarning == null) {
        break missingId;
      }

      id = R.id.course_not_started_warning;
      TextView courseNotStartedWarning = ViewBindings.findChildViewById(rootView, id);
      if (courseNotStartedWarning == null) {
        break missingId;
      }

      id = R.id.course_progress_section_border;
      View courseProgressSectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (courseProgressSectionBorder == null) {
        break missingId;
      }

      id = R.id.course_progress_title;
      TextView courseProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseProgressTitle == null) {
        break missingId;
      }

      id = R.id.course_start_detail_label;
      TextView courseStartDetailLabel = ViewBindings.findChildViewById(rootView, id);
      if (courseStartDetailLabel == null) {
        break missingId;
      }

      id = R.id.course_start_details_section;
      ConstraintLayout courseStartDetailsSection = ViewBindings.findChildViewById(rootView, id);
      if (courseStartDetailsSection == null) {
        break missingId;
      }

      id = R.id.course_steps_completed_fraction;
      AppCompatTextView courseStepsCompletedFraction = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsCompletedFraction == null) {
        break missingId;
      }

      id = R.id.course_steps_completed_label;
      TextView courseStepsCompletedLabel = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsCompletedLabel == null) {
        break missingId;
      }

      // Must resolve to a RecyclerView. A different view type under this id throws
      // ClassCastException at the assignment, not the missing-view exception.
      id = R.id.course_steps_list;
      RecyclerView courseStepsList = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsList == null) {
        break missingId;
      }

      id = R.id.course_steps_section_border;
      View courseStepsSectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsSectionBorder == null) {
        break missingId;
      }

      id = R.id.course_steps_section_header_container;
      ConstraintLayout courseStepsSectionHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsSectionHeaderContainer == null) {
        break missingId;
      }

      id = R.id.course_steps_section_title;
      TextView courseStepsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseStepsSectionTitle == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.due_date_details;
      ConstraintLayout dueDateDetails = ViewBindings.findChildViewById(rootView, id);
      if (dueDateDetails == null) {
        break missingId;
      }

      id = R.id.due_date_label;
      TextView dueDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dueDateLabel == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.marked_complete_reason_explain;
      TextView markedCompleteReasonExplain = ViewBindings.findChildViewById(rootView, id);
      if (markedCompleteReasonExplain == null) {
        break missingId;
      }

      id = R.id.marked_complete_reason_title;
      TextView markedCompleteReasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (markedCompleteReasonTitle == null) {
        break missingId;
      }

      id = R.id.past_due_label;
      TextView pastDueLabel = ViewBindings.findChildViewById(rootView, id);
      if (pastDueLabel == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.sign_off_section_border;
      View signOffSectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (signOffSectionBorder == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.trainee_details_section_border;
      View traineeDetailsSectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (traineeDetailsSectionBorder == null) {
        break missingId;
      }

      id = R.id.trainee_full_name;
      TextView traineeFullName = ViewBindings.findChildViewById(rootView, id);
      if (traineeFullName == null) {
        break missingId;
      }

      id = R.id.trainee_label;
      TextView traineeLabel = ViewBindings.findChildViewById(rootView, id);
      if (traineeLabel == null) {
        break missingId;
      }

      id = R.id.trainee_name;
      TextView traineeName = ViewBindings.findChildViewById(rootView, id);
      if (traineeName == null) {
        break missingId;
      }

      id = R.id.trainee_name_label;
      TextView traineeNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (traineeNameLabel == null) {
        break missingId;
      }

      // The Group is itself a view in the tree, so it is found by id the same way as the views it
      // references.
      id = R.id.traineeSignOffGroup;
      Group traineeSignOffGroup = ViewBindings.findChildViewById(rootView, id);
      if (traineeSignOffGroup == null) {
        break missingId;
      }

      id = R.id.trainee_sign_off_section_title;
      TextView traineeSignOffSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (traineeSignOffSectionTitle == null) {
        break missingId;
      }

      id = R.id.trainee_time;
      TextView traineeTime = ViewBindings.findChildViewById(rootView, id);
      if (traineeTime == null) {
        break missingId;
      }

      id = R.id.trainee_time_label;
      TextView traineeTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (traineeTimeLabel == null) {
        break missingId;
      }

      id = R.id.trainee_username;
      TextView traineeUsername = ViewBindings.findChildViewById(rootView, id);
      if (traineeUsername == null) {
        break missingId;
      }

      id = R.id.trainer_comments;
      TextView trainerComments = ViewBindings.findChildViewById(rootView, id);
      if (trainerComments == null) {
        break missingId;
      }

      // Must be an EditText or a subclass of it; a plain TextView under this id throws
      // ClassCastException here.
      id = R.id.trainer_comments_input_box;
      EditText trainerCommentsInputBox = ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsInputBox == null) {
        break missingId;
      }

      id = R.id.trainer_comments_input_box_container;
      NestedScrollView trainerCommentsInputBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsInputBoxContainer == null) {
        break missingId;
      }

      id = R.id.trainer_comments_label;
      TextView trainerCommentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsLabel == null) {
        break missingId;
      }

      id = R.id.trainer_comments_title;
      TextView trainerCommentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (trainerCommentsTitle == null) {
        break missingId;
      }

      id = R.id.trainer_name;
      TextView trainerName = ViewBindings.findChildViewById(rootView, id);
      if (trainerName == null) {
        break missingId;
      }

      id = R.id.trainer_name_label;
      TextView trainerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainerNameLabel == null) {
        break missingId;
      }

      id = R.id.trainer_reason;
      TextView trainerReason = ViewBindings.findChildViewById(rootView, id);
      if (trainerReason == null) {
        break missingId;
      }

      id = R.id.trainer_reason_label;
      TextView trainerReasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainerReasonLabel == null) {
        break missingId;
      }

      id = R.id.trainer_signOff_section;
      ConstraintLayout trainerSignOffSection = ViewBindings.findChildViewById(rootView, id);
      if (trainerSignOffSection == null) {
        break missingId;
      }

      id = R.id.trainer_sign_off_section_title;
      TextView trainerSignOffSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (trainerSignOffSectionTitle == null) {
        break missingId;
      }

      id = R.id.trainer_time;
      TextView trainerTime = ViewBindings.findChildViewById(rootView, id);
      if (trainerTime == null) {
        break missingId;
      }

      // Last lookup. Getting past this check means every required view was found and the
      // constructor can run.
      id = R.id.trainer_time_label;
      TextView trainerTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainerTimeLabel == null) {
        break missingId;
      }

      // The root is cast a second time here and passed both as rootView and, through
      // coordinatorLayout, as the duplicate field, so both fields hold the same object.
      return new AssigneeDetailFragmentBinding((CoordinatorLayout) rootView, assignByDetailsSection,
          assigneeDetailAppBar, assigneeDetailCollapsingToolbar, assigneeDetailCourseProgressBar,
          assigneeDetailCourseProgressText, assigneeDetailCourseTitle,
          assigneeDetailCourseVersion, assigneeDetailHeader, assigneeDetailTitle,
          assigneeDetailTraineeCourseInfoContainer, coordinatorLayout, assignerFullName,
          assignerLabel, assignmentReasonSection, assignmentReasonSectionBorder,
          courseAwaitingApprovalWarning, courseNotStartedWarning, courseProgressSectionBorder,
          courseProgressTitle, courseStartDetailLabel, courseStartDetailsSection,
          courseStepsCompletedFraction, courseStepsCompletedLabel, courseStepsList,
          courseStepsSectionBorder, courseStepsSectionHeaderContainer, courseStepsSectionTitle,
          dueDate, dueDateDetails, dueDateLabel, guideline, markedCompleteReasonExplain,
          markedCompleteReasonTitle, pastDueLabel, scrollContainer, signOffSectionBorder,
          startDate, traineeDetailsSectionBorder, traineeFullName, traineeLabel, traineeName,
          traineeNameLabel, traineeSignOffGroup, traineeSignOffSectionTitle, traineeTime,
          traineeTimeLabel, traineeUsername, trainerComments, trainerCommentsInputBox,
          trainerCommentsInputBoxContainer, trainerCommentsLabel, trainerCommentsTitle,
          trainerName, trainerNameLabel, trainerReason, trainerReasonLabel, trainerSignOffSection,
          trainerSignOffSectionTitle, trainerTime, trainerTimeLabel);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name in the
    // form package:type/entry, so the message names the view as written in the layout. It throws
    // Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the resource name appended to the fixed prefix.
    // Callers that bind layouts lacking some of these ids must either catch it or make sure every
    // id is present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
