/*
 * Declares the chainable setup calls for the course-assignment row model, each returning the
 * builder so that calls can be strung together in an Epoxy controller without naming the concrete
 * model class. Alongside id, highlighted, squareColor, title and version, it adds a checked state
 * and a change listener.
 */
package com.dalnotix.android.axis.learning.ui;

import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignCourseViewModelBuilder {
  /**
   * The id overloads take numbers or text keys and reduce them to the single id that Epoxy uses to
   * tell rows apart across rebuilds.
   */
  AssignCourseViewModelBuilder id(long id);

  AssignCourseViewModelBuilder id(long id1, long id2);

  AssignCourseViewModelBuilder id(CharSequence id);

  AssignCourseViewModelBuilder id(CharSequence id1, long id2);

  AssignCourseViewModelBuilder id(CharSequence id1, CharSequence... otherIds);

  AssignCourseViewModelBuilder id(Number... ids);

  AssignCourseViewModelBuilder highlighted(boolean highlighted);

  /**
   * Two forms of change listener are offered: a plain CompoundButton listener, or one typed with
   * the model and view so that the handler receives the model of the row that changed.
   */
  AssignCourseViewModelBuilder onChangeListener(
      CompoundButton.OnCheckedChangeListener onChangeListener);

  AssignCourseViewModelBuilder onChangeListener(
      OnModelCheckedChangeListener<AssignCourseViewModel_, AssignCourseView> onChangeListener);

  AssignCourseViewModelBuilder checkedState(boolean checkedState);

  AssignCourseViewModelBuilder squareColor(int squareColor);

  /**
   * Title and version each accept a string resource, a formatted resource, literal text, or a
   * plural resource chosen by quantity.
   */
  AssignCourseViewModelBuilder title(int stringRes);

  AssignCourseViewModelBuilder title(int stringRes, Object... formatArgs);

  AssignCourseViewModelBuilder title(CharSequence title);

  AssignCourseViewModelBuilder titleQuantityRes(int pluralRes, int quantity, Object... formatArgs);

  AssignCourseViewModelBuilder version(int stringRes);

  AssignCourseViewModelBuilder version(int stringRes, Object... formatArgs);

  AssignCourseViewModelBuilder version(CharSequence version);

  AssignCourseViewModelBuilder versionQuantityRes(int pluralRes, int quantity, Object... formatArgs);

  AssignCourseViewModelBuilder onBind(OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onUnbind(OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> listener);

  AssignCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> listener);

  /**
   * Lets a caller choose the row's span in a grid in place of the model's own span size.
   */
  AssignCourseViewModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
