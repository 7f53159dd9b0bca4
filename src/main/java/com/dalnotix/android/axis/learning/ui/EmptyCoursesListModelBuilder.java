/*
 * Lists the chainable setters for a model of the EmptyCoursesList view: hooks for binding,
 * unbinding and visibility, the message text in four forms, span size and ids. Every method
 * returns the builder, so the calls can be chained in one expression.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface EmptyCoursesListModelBuilder {

    EmptyCoursesListModelBuilder onBind(OnModelBoundListener<EmptyCoursesListModel_, EmptyCoursesList> listener);

    EmptyCoursesListModelBuilder onUnbind(OnModelUnboundListener<EmptyCoursesListModel_, EmptyCoursesList> listener);

    EmptyCoursesListModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EmptyCoursesListModel_, EmptyCoursesList> listener);

    EmptyCoursesListModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EmptyCoursesListModel_, EmptyCoursesList> listener);

    /**
     * Each emptyMessage form supplies the one required value; EmptyCoursesListModel_.addTo fails
     * if none of them was called.
     */
    EmptyCoursesListModelBuilder emptyMessage(CharSequence emptyMessage);

    EmptyCoursesListModelBuilder emptyMessage(int emptyMessage);

    EmptyCoursesListModelBuilder emptyMessage(int emptyMessage, Object... formatArgs);

    EmptyCoursesListModelBuilder emptyMessageQuantityRes(int emptyMessage, int quantity, Object... formatArgs);

    EmptyCoursesListModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * Each id form sets the row's identity; the overloads differ only in what the key is built
     * from.
     */
    EmptyCoursesListModelBuilder id(long id);

    EmptyCoursesListModelBuilder id(long id1, long id2);

    EmptyCoursesListModelBuilder id(CharSequence key);

    EmptyCoursesListModelBuilder id(CharSequence key, CharSequence... otherKeys);

    EmptyCoursesListModelBuilder id(CharSequence key1, long key2);

    EmptyCoursesListModelBuilder id(Number... _epoxyIdHashes);

}
