/*
 * Gives typed access to a layout showing a trainee and a trainer, each with a label, name, title,
 * sign-off date and date label, plus one Group per person. bind resolves each view by ID from the
 * given root and throws NullPointerException naming the first required ID that is absent. The
 * guideline is the one optional view: it is looked up without touching id and may be null, so
 * layouts lacking it still bind. The class has no inflate method, so callers inflate the layout
 * themselves and pass its root, which must be a ConstraintLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * Displays the Trainee's and Trainer's info and sign-off date.
 */
@SuppressWarnings("unused")
public final class TraineeTrainerInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Optional: not every layout variant has this guideline.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final TextView labelTraineeName;

  @NonNull
  public final TextView labelTrainerName;

  /**
   * A ConstraintLayout Group, so visibility set on it is applied to every view it references.
   */
  @NonNull
  public final Group traineeGroup;

  @NonNull
  public final TextView traineeInfoName;

  @NonNull
  public final TextView traineeInfoTitle;

  @NonNull
  public final TextView traineeSignOffDate;

  @NonNull
  public final TextView traineeSignOffDateLabel;

  /**
   * The trainer's counterpart to traineeGroup.
   */
  @NonNull
  public final Group trainerGroup;

  @NonNull
  public final TextView trainerInfoName;

  @NonNull
  public final TextView trainerInfoTitle;

  @NonNull
  public final TextView trainerSignOffDate;

  @NonNull
  public final TextView trainerSignOffDateLabel;

  private TraineeTrainerInfoBinding(@NonNull ConstraintLayout rootLayout,
      @Nullable Guideline guideline, @NonNull TextView labelTraineeName,
      @NonNull TextView labelTrainerName, @NonNull Group traineeGroup,
      @NonNull TextView traineeInfoName, @NonNull TextView traineeInfoTitle,
      @NonNull TextView traineeSignOffDate, @NonNull TextView traineeSignOffDateLabel,
      @NonNull Group trainerGroup, @NonNull TextView trainerInfoName,
      @NonNull TextView trainerInfoTitle, @NonNull TextView trainerSignOffDate,
      @NonNull TextView trainerSignOffDateLabel) {
    this.rootLayout = rootLayout;
    this.guideline = guideline;
    this.labelTraineeName = labelTraineeName;
    this.labelTrainerName = labelTrainerName;
    this.traineeGroup = traineeGroup;
    this.traineeInfoName = traineeInfoName;
    this.traineeInfoTitle = traineeInfoTitle;
    this.traineeSignOffDate = traineeSignOffDate;
    this.traineeSignOffDateLabel = traineeSignOffDateLabel;
    this.trainerGroup = trainerGroup;
    this.trainerInfoName = trainerInfoName;
    this.trainerInfoTitle = trainerInfoTitle;
    this.trainerSignOffDate = trainerSignOffDate;
    this.trainerSignOffDateLabel = trainerSignOffDateLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the cast root passed to bind.
    return rootLayout;
  }

  @NonNull
  public static TraineeTrainerInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Uses R.id.guideline_id directly and skips the null check, so an absent guideline yields a
      // null field rather than the exception below.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_id);
      // Every lookup from here on is required. id is set before each one, so a break leaves the
      // missing view's ID behind.
      id = R.id.label_trainee_name;
      TextView labelTraineeName = ViewBindings.findChildViewById(rootView, id);
      if (labelTraineeName == null) {
        break missingId;
      }
      id = R.id.label_trainer_name;
      TextView labelTrainerName = ViewBindings.findChildViewById(rootView, id);
      if (labelTrainerName == null) {
        break missingId;
      }
      id = R.id.traineeGroup;
      Group traineeGroup = ViewBindings.findChildViewById(rootView, id);
      if (traineeGroup == null) {
        break missingId;
      }
      id = R.id.trainee_info_name;
      TextView traineeInfoName = ViewBindings.findChildViewById(rootView, id);
      if (traineeInfoName == null) {
        break missingId;
      }
      id = R.id.trainee_info_title;
      TextView traineeInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (traineeInfoTitle == null) {
        break missingId;
      }
      id = R.id.trainee_sign_off_date;
      TextView traineeSignOffDate = ViewBindings.findChildViewById(rootView, id);
      if (traineeSignOffDate == null) {
        break missingId;
      }
      id = R.id.trainee_sign_off_date_label;
      TextView traineeSignOffDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (traineeSignOffDateLabel == null) {
        break missingId;
      }
      id = R.id.trainerGroup;
      Group trainerGroup = ViewBindings.findChildViewById(rootView, id);
      if (trainerGroup == null) {
        break missingId;
      }
      id = R.id.trainer_info_name;
      TextView trainerInfoName = ViewBindings.findChildViewById(rootView, id);
      if (trainerInfoName == null) {
        break missingId;
      }
      id = R.id.trainer_info_title;
      TextView trainerInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (trainerInfoTitle == null) {
        break missingId;
      }
      id = R.id.trainer_sign_off_date;
      TextView trainerSignOffDate = ViewBindings.findChildViewById(rootView, id);
      if (trainerSignOffDate == null) {
        break missingId;
      }
      id = R.id.trainer_sign_off_date_label;
      TextView trainerSignOffDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (trainerSignOffDateLabel == null) {
        break missingId;
      }

      // Reached only when all twelve required views were found; guideline may still be null.
      return new TraineeTrainerInfoBinding((ConstraintLayout) rootView, guideline,
          labelTraineeName, labelTrainerName, traineeGroup, traineeInfoName, traineeInfoTitle,
          traineeSignOffDate, traineeSignOffDateLabel, trainerGroup, trainerInfoName,
          trainerInfoTitle, trainerSignOffDate, trainerSignOffDateLabel);
    }
    // For example, if trainerGroup is absent the message names that ID, and the trainer's name,
    // title and date views are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
