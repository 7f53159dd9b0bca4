/*
 * Declares the chainable setters that ActiveTeamCourseViewModel_ implements, so an
 * ActiveTeamCourseView item can be configured through this type alone, with every method returning
 * the builder for the next call. The id, bind, visibility and span methods come from the Epoxy
 * model contract. Cover color, completion text, title, member count and click listener are the
 * view's own properties.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Convenience builder interface to help with compile time checks of required fields and setter
 * collisions. Don't instantiate this directly.
 */
public interface ActiveTeamCourseViewModelBuilder {
  ActiveTeamCourseViewModelBuilder id(CharSequence key);
  ActiveTeamCourseViewModelBuilder id(long id);
  /**
   * The id overloads forward to Epoxy's id handling, for example by combining a text key with a
   * number into one model id.
   */
  ActiveTeamCourseViewModelBuilder id(CharSequence key, long id);
  ActiveTeamCourseViewModelBuilder id(CharSequence key, CharSequence... otherKeys);
  ActiveTeamCourseViewModelBuilder id(Number... ids);
  ActiveTeamCourseViewModelBuilder id(long id, long secondaryId);
  ActiveTeamCourseViewModelBuilder onBind(OnModelBoundListener<ActiveTeamCourseViewModel_, com.dalnotix.android.axis.learning.ui.ActiveTeamCourseView> listener);
  ActiveTeamCourseViewModelBuilder onUnbind(OnModelUnboundListener<ActiveTeamCourseViewModel_, com.dalnotix.android.axis.learning.ui.ActiveTeamCourseView> listener);
  ActiveTeamCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, com.dalnotix.android.axis.learning.ui.ActiveTeamCourseView> listener);
  ActiveTeamCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, com.dalnotix.android.axis.learning.ui.ActiveTeamCourseView> listener);
  ActiveTeamCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
  ActiveTeamCourseViewModelBuilder coverColor(int coverColor);
  ActiveTeamCourseViewModelBuilder completionText(int completionText);
  /**
   * Title may be literal text, a string resource, a formatted string resource, or a plural
   * resource with a count. The resource forms are resolved with the view's context at bind time,
   * and one form must be called before the model is added.
   */
  ActiveTeamCourseViewModelBuilder title(CharSequence title);
  ActiveTeamCourseViewModelBuilder title(@StringRes int stringRes);
  ActiveTeamCourseViewModelBuilder title(@StringRes int stringRes, Object... formatArgs);
  ActiveTeamCourseViewModelBuilder titleQuantityRes(@PluralsRes int pluralRes, int count, Object... formatArgs);
  ActiveTeamCourseViewModelBuilder memberCount(CharSequence memberCount);
  ActiveTeamCourseViewModelBuilder memberCount(@StringRes int stringRes);
  ActiveTeamCourseViewModelBuilder memberCount(@StringRes int stringRes, Object... formatArgs);
  ActiveTeamCourseViewModelBuilder memberCountQuantityRes(@PluralsRes int pluralRes, int count, Object... formatArgs);
  /**
   * Takes either a plain View.OnClickListener or an Epoxy OnModelClickListener; the second kind
   * also receives the model, view and position on click.
   */
  ActiveTeamCourseViewModelBuilder listener(View.OnClickListener listener);
  ActiveTeamCourseViewModelBuilder listener(OnModelClickListener<ActiveTeamCourseViewModel_, com.dalnotix.android.axis.learning.ui.ActiveTeamCourseView> listener);
}
