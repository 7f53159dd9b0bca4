/*
 * Declares the fluent setter chain for a completed-team-course row: id overloads, a title from
 * text or from string, plural or formatted resources, a cover colour, a click listener, lifecycle
 * and visibility callbacks and span sizing. Each method returns the builder, so calls can be
 * chained.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface CompletedTeamCourseViewModelBuilder {

    /**
     * Six id overloads accept longs, strings or a mix of both, so callers can form a stable
     * identity from whatever keys they hold.
     */
    CompletedTeamCourseViewModelBuilder id(long id);

    CompletedTeamCourseViewModelBuilder id(long id1, long id2);

    CompletedTeamCourseViewModelBuilder id(CharSequence key);

    CompletedTeamCourseViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    CompletedTeamCourseViewModelBuilder id(CharSequence key, long id);

    CompletedTeamCourseViewModelBuilder id(Number... ids);

    CompletedTeamCourseViewModelBuilder title(CharSequence title);

    CompletedTeamCourseViewModelBuilder title(int stringRes);

    CompletedTeamCourseViewModelBuilder titleQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    CompletedTeamCourseViewModelBuilder title(int stringRes, Object... formatArgs);

    /**
     * Like title, coverColor offers a plain int form, plural and formatted forms taking format
     * arguments, and a CharSequence form.
     */
    CompletedTeamCourseViewModelBuilder coverColor(int coverColor);

    CompletedTeamCourseViewModelBuilder coverColorQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    CompletedTeamCourseViewModelBuilder coverColor(int coverColor, Object... formatArgs);

    CompletedTeamCourseViewModelBuilder coverColor(CharSequence coverColor);

    /**
     * The click listener is either a plain View.OnClickListener or an OnModelClickListener typed
     * with the model and view, which also hands the callback the bound model.
     */
    CompletedTeamCourseViewModelBuilder listener(View.OnClickListener listener);

    CompletedTeamCourseViewModelBuilder listener(OnModelClickListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);

    CompletedTeamCourseViewModelBuilder onBind(OnModelBoundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);

    CompletedTeamCourseViewModelBuilder onUnbind(OnModelUnboundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);

    CompletedTeamCourseViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);

    CompletedTeamCourseViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener);

    CompletedTeamCourseViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
