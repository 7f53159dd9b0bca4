/*
 * Declares the chainable setters for a team-selector list model. Each call returns the builder, so
 * settings can be strung together before the model is added to a controller. A caller can set ids,
 * span size, a flag, padding, background color, a click listener, the two text values teamTitle
 * and teamCount, and bind, unbind and visibility callbacks.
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
 * Generated file. Do not modify!
 */
public interface TeamSelectorViewModelBuilder {

    /**
     * The id overloads take one number, two numbers, a text key, several text keys, a key with a
     * number, or several numbers.
     */
    TeamSelectorViewModelBuilder id(long id);

    TeamSelectorViewModelBuilder id(long id1, long id2);

    TeamSelectorViewModelBuilder id(@androidx.annotation.Nullable CharSequence key);

    TeamSelectorViewModelBuilder id(@androidx.annotation.Nullable CharSequence key,
            @androidx.annotation.Nullable CharSequence... otherKeys);

    TeamSelectorViewModelBuilder id(@androidx.annotation.Nullable CharSequence key, long id);

    TeamSelectorViewModelBuilder id(@androidx.annotation.Nullable Number... ids);

    TeamSelectorViewModelBuilder spanSizeOverride(
            @androidx.annotation.Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    TeamSelectorViewModelBuilder maybeDisplayEmptyList(boolean maybeDisplayEmptyList);

    TeamSelectorViewModelBuilder padding(int padding);

    TeamSelectorViewModelBuilder backgroundColor(int backgroundColor);

    /**
     * There are two click forms: a plain View listener, or an OnModelClickListener typed to this
     * model and view.
     */
    TeamSelectorViewModelBuilder listener(View.OnClickListener listener);

    TeamSelectorViewModelBuilder listener(OnModelClickListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    /**
     * Like teamCount, the title accepts plain text, a string resource, a resource with format
     * arguments, or a plurals resource with a quantity.
     */
    TeamSelectorViewModelBuilder teamTitle(CharSequence teamTitle);

    TeamSelectorViewModelBuilder teamTitle(@StringRes int teamTitleRes);

    TeamSelectorViewModelBuilder teamTitle(@StringRes int teamTitleRes,
            Object... teamTitleFormatArgs);

    TeamSelectorViewModelBuilder teamTitleQuantityRes(@PluralsRes int teamTitleRes, int quantity,
            Object... teamTitleFormatArgs);

    TeamSelectorViewModelBuilder teamCount(CharSequence teamCount);

    TeamSelectorViewModelBuilder teamCount(@StringRes int teamCountRes);

    TeamSelectorViewModelBuilder teamCount(@StringRes int teamCountRes,
            Object... teamCountFormatArgs);

    TeamSelectorViewModelBuilder teamCountQuantityRes(@PluralsRes int teamCountRes, int quantity,
            Object... teamCountFormatArgs);

    /**
     * Callbacks typed to TeamSelectorViewModel_ and TeamSelectorView, for bind, unbind and the two
     * kinds of visibility change.
     */
    TeamSelectorViewModelBuilder onBind(
            OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onUnbind(
            OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener);

    TeamSelectorViewModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener);
}
