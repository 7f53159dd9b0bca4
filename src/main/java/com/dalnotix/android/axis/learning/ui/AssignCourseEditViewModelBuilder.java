/*
 * Declares the chaining setters for an AssignCourseEditViewModel_ row. They cover title and
 * version text, each given as a literal, a string resource with optional format arguments, or a
 * plurals resource with a quantity. They also cover an int squareColor, a highlighted flag, bind,
 * unbind and visibility listeners, a span-size override and several id forms. Every method returns
 * the builder, so calls can be chained in one expression.
 */
package com.dalnotix.android.axis.learning.ui;

import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignCourseEditViewModelBuilder {

  AssignCourseEditViewModelBuilder title(CharSequence title);

  AssignCourseEditViewModelBuilder title(@StringRes int stringRes);

  AssignCourseEditViewModelBuilder title(@StringRes int stringRes, Object... formatArgs);

  /**
   * The quantity selects the plural form and formatArgs fill its placeholders. For example,
   * titleQuantityRes(res, 2, 2) gives the form the resource defines for 2, with 2 inserted.
   */
  AssignCourseEditViewModelBuilder titleQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs);

  AssignCourseEditViewModelBuilder version(CharSequence version);

  AssignCourseEditViewModelBuilder version(@StringRes int stringRes);

  AssignCourseEditViewModelBuilder version(@StringRes int stringRes, Object... formatArgs);

  AssignCourseEditViewModelBuilder versionQuantityRes(@PluralsRes int pluralRes, int quantity,
      Object... formatArgs);

  AssignCourseEditViewModelBuilder squareColor(int squareColor);

  AssignCourseEditViewModelBuilder highlighted(boolean highlighted);

  AssignCourseEditViewModelBuilder onBind(
      OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onUnbind(
      OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  AssignCourseEditViewModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener);

  /**
   * The callback lets the span a row takes in a grid be chosen per position.
   */
  AssignCourseEditViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  AssignCourseEditViewModelBuilder id(long id);

  AssignCourseEditViewModelBuilder id(long id1, long id2);

  AssignCourseEditViewModelBuilder id(CharSequence key);

  AssignCourseEditViewModelBuilder id(CharSequence key, long id);

  AssignCourseEditViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * Takes any number of Number parts to form the id; the array itself is marked nullable.
   */
  AssignCourseEditViewModelBuilder id(@Nullable Number... ids);
}
