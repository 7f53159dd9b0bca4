/*
 * Declares the chained setters for one team row: padding, a selected flag, a background color, a
 * click listener, a title and a count, plus id, span sizing and lifecycle hooks. Every call
 * returns the builder, so a whole row can be described in one chain. The title and the count each
 * accept a string resource, a resource with format arguments, a plurals resource with a quantity,
 * or literal text.
 */
package com.dalnotix.android.axis.learning.ui;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface SwitchTeamViewModelBuilder {

    /**
     * Each id overload sets the identity used to match this row between builds.
     */
    SwitchTeamViewModelBuilder id(@Nullable CharSequence key);

    SwitchTeamViewModelBuilder id(@Nullable CharSequence key, long id);

    SwitchTeamViewModelBuilder id(@Nullable CharSequence key, @NonNull CharSequence... keys);

    SwitchTeamViewModelBuilder id(@Nullable Number... ids);

    SwitchTeamViewModelBuilder id(long id);

    SwitchTeamViewModelBuilder id(long id1, long id2);

    /**
     * Takes a plain int with no resource annotation, so it is a direct value rather than a
     * resource id.
     */
    SwitchTeamViewModelBuilder padding(int padding);

    SwitchTeamViewModelBuilder isSelected(boolean isSelected);

    SwitchTeamViewModelBuilder backgroundColor(@ColorInt int backgroundColor);

    /**
     * Null is allowed; the OnModelClickListener overload below is typed to this model and view.
     */
    SwitchTeamViewModelBuilder listener(@Nullable View.OnClickListener listener);

    SwitchTeamViewModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * quantity chooses which plural entry is used and formatArgs fill the placeholders of that
     * entry.
     */
    SwitchTeamViewModelBuilder teamTitleQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs);

    /**
     * Any teamTitle form, the quantity form included, sets the same title, and a later call
     * supplies the value that is used.
     */
    SwitchTeamViewModelBuilder teamTitle(@StringRes int stringRes);

    SwitchTeamViewModelBuilder teamTitle(@StringRes int stringRes, Object... formatArgs);

    SwitchTeamViewModelBuilder teamTitle(CharSequence text);

    /**
     * Works like teamTitleQuantityRes but supplies the count text.
     */
    SwitchTeamViewModelBuilder teamCountQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs);

    SwitchTeamViewModelBuilder teamCount(@StringRes int stringRes);

    SwitchTeamViewModelBuilder teamCount(@StringRes int stringRes, Object... formatArgs);

    SwitchTeamViewModelBuilder teamCount(CharSequence text);

    /**
     * Listeners are typed to SwitchTeamViewModel_ and SwitchTeamView.
     */
    SwitchTeamViewModelBuilder onBind(OnModelBoundListener<SwitchTeamViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamView> listener);

    SwitchTeamViewModelBuilder onUnbind(OnModelUnboundListener<SwitchTeamViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamView> listener);

    SwitchTeamViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SwitchTeamViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamView> listener);

    SwitchTeamViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<SwitchTeamViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamView> listener);

    /**
     * Overloads listener with a click listener typed to SwitchTeamViewModel_ and SwitchTeamView in
     * place of a plain View.OnClickListener.
     */
    SwitchTeamViewModelBuilder listener(OnModelClickListener<SwitchTeamViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamView> listener);
}
