/*
 * Binds a scroll-rooted dialog layout holding a cancel icon, an icon, and texts for the course,
 * the user, a well-done line and start and end times with their titles. The one-argument inflate
 * routes to inflateInto with no parent. inflateInto creates the view and passes it to bind, which
 * looks up eleven children in a fixed order. Every child field is required, and the first one
 * missing ends bind with a NullPointerException naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the celebration_box layout.
 * The root is the actual layout that this binds.
 */
public final class CelebrationBoxBinding implements ViewBinding {
  /**
   * The root is a ScrollView, and customDialog is a separate child found by id, so getRoot and
   * customDialog are different views.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final TextView courseCompleted;

  @NonNull
  public final TextView courseName;

  @NonNull
  public final ConstraintLayout customDialog;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView endTimeTitle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView startTimeTitle;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView wellDoneText;

  /**
   * Private, so instances come only from bind after all eleven lookups have succeeded.
   */
  private CelebrationBoxBinding(@NonNull ScrollView rootView, @NonNull ImageView cancelIcon,
      @NonNull TextView courseCompleted, @NonNull TextView courseName,
      @NonNull ConstraintLayout customDialog, @NonNull TextView endTime,
      @NonNull TextView endTimeTitle, @NonNull ImageView icon, @NonNull TextView startTime,
      @NonNull TextView startTimeTitle, @NonNull TextView userName, @NonNull TextView wellDoneText) {
    this.rootView = rootView;
    this.cancelIcon = cancelIcon;
    this.courseCompleted = courseCompleted;
    this.courseName = courseName;
    this.customDialog = customDialog;
    this.endTime = endTime;
    this.endTimeTitle = endTimeTitle;
    this.icon = icon;
    this.startTime = startTime;
    this.startTimeTitle = startTimeTitle;
    this.userName = userName;
    this.wellDoneText = wellDoneText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CelebrationBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot generate layout params for the root. The returned view
    // has no parent, and attaching it is left to the caller.
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static CelebrationBoxBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true, then adds the view by hand. A
    // true flag therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.celebration_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CelebrationBoxBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // Several field names differ from their ids: cancel fills cancelIcon, user fills userName
      // and wellDone fills wellDoneText. When an id is renamed in the layout, search for the id
      // name, not the field name.
      id = R.id.cancel;
      ImageView cancelIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.course_completed;
      TextView courseCompleted = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (courseCompleted == null) {
        break missingId;
      }

      id = R.id.course_name;
      TextView courseName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (courseName == null) {
        break missingId;
      }

      id = R.id.customDialog;
      // A view of another type at this id throws ClassCastException here rather than the
      // missing-view error below.
      ConstraintLayout customDialog = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (customDialog == null) {
        break missingId;
      }

      id = R.id.end_time;
      TextView endTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.end_time_title;
      TextView endTimeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endTimeTitle == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.start_time_title;
      TextView startTimeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startTimeTitle == null) {
        break missingId;
      }

      id = R.id.user;
      TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.wellDone;
      TextView wellDoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wellDoneText == null) {
        break missingId;
      }

      return new CelebrationBoxBinding((ScrollView) rootView, cancelIcon, courseCompleted,
          courseName, customDialog, endTime, endTimeTitle, icon, startTime, startTimeTitle, userName,
          wellDoneText);
    }
    // id still holds the last attempted lookup. For example, if the first ten views were found and
    // user was not, the message names user.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
