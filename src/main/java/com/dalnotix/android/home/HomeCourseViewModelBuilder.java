/*
 * Declares the chained setters that configure an Epoxy list model for HomeCourseView before it is
 * added to a controller. A click handler can be a plain View.OnClickListener or an
 * OnModelClickListener that also receives the model and view. The title and step progress text
 * each take plain text, a string resource with optional format arguments, or a plural resource
 * with a quantity, while color, progressMax and progressValue take int values. Ids, lifecycle and
 * visibility listeners and a span size override complete the settings, and every call returns the
 * builder for chaining.
 */
package com.dalnotix.android.home;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface to generate epoxy models from {@link HomeCourseView}.
 */
public interface HomeCourseViewModelBuilder {

    /** recentCourseClickListener */
    HomeCourseViewModelBuilder recentCourseClickListener(
            OnModelClickListener<HomeCourseViewModel_, HomeCourseView> listener);

    /** recentCourseClickListener */
    HomeCourseViewModelBuilder recentCourseClickListener(
            View.OnClickListener recentCourseClickListener);

    /** title */
    HomeCourseViewModelBuilder title(int stringRes);

    /** title */
    HomeCourseViewModelBuilder title(int stringRes, Object... formatArgs);

    /** title */
    HomeCourseViewModelBuilder title(CharSequence title);

    /** title */
    HomeCourseViewModelBuilder titleQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /** color */
    HomeCourseViewModelBuilder color(int color);

    /** progressMax */
    HomeCourseViewModelBuilder progressMax(int progressMax);

    /** progressValue */
    HomeCourseViewModelBuilder progressValue(int progressValue);

    /** stepProgressText */
    HomeCourseViewModelBuilder stepProgressText(int stringRes);

    /** stepProgressText */
    HomeCourseViewModelBuilder stepProgressText(int stringRes, Object... formatArgs);

    /** stepProgressText */
    HomeCourseViewModelBuilder stepProgressText(CharSequence stepProgressText);

    /** stepProgressText */
    HomeCourseViewModelBuilder stepProgressTextQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * The id overloads give the model a stable identity from one or two longs, one or more text
     * keys, a key plus a number, or any count of numbers.
     */
    HomeCourseViewModelBuilder id(long id);

    HomeCourseViewModelBuilder id(long id1, long id2);

    HomeCourseViewModelBuilder id(CharSequence key);

    HomeCourseViewModelBuilder id(CharSequence charSequence, long id);

    HomeCourseViewModelBuilder id(CharSequence charSequence, CharSequence... keys);

    HomeCourseViewModelBuilder id(Number... ids);

    /**
     * The bound, unbound and visibility listener setters take callbacks typed on both
     * HomeCourseViewModel_ and HomeCourseView, so a callback gets both without casting.
     */
    HomeCourseViewModelBuilder onBind(
            OnModelBoundListener<HomeCourseViewModel_, HomeCourseView> listener);

    HomeCourseViewModelBuilder onUnbind(
            OnModelUnboundListener<HomeCourseViewModel_, HomeCourseView> listener);

    HomeCourseViewModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<HomeCourseViewModel_, HomeCourseView> listener);

    HomeCourseViewModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<HomeCourseViewModel_, HomeCourseView> listener);

    /**
     * Lets the caller supply a callback that decides how many grid spans the item takes.
     */
    HomeCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
