/*
 * Declares the chained setters for a header row model that has no content properties of its own,
 * only an id, span sizing and lifecycle listeners. SwitchTeamHeaderViewModel_ implements it, and
 * every method returns the builder so calls can be strung together.
 */
package com.dalnotix.android.axis.learning.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface SwitchTeamHeaderViewModelBuilder {

    /**
     * Each id overload sets the model id; the implementation forwards to EpoxyModel.id and returns
     * itself for chaining.
     */
    SwitchTeamHeaderViewModelBuilder id(@Nullable CharSequence key);

    SwitchTeamHeaderViewModelBuilder id(@Nullable CharSequence key, long id);

    SwitchTeamHeaderViewModelBuilder id(@Nullable CharSequence key, @NonNull CharSequence... keys);

    SwitchTeamHeaderViewModelBuilder id(@Nullable Number... ids);

    SwitchTeamHeaderViewModelBuilder id(long id);

    SwitchTeamHeaderViewModelBuilder id(long id1, long id2);

    /**
     * Null is allowed here.
     */
    SwitchTeamHeaderViewModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * Listeners are typed to SwitchTeamHeaderViewModel_ and SwitchTeamHeaderView.
     */
    SwitchTeamHeaderViewModelBuilder onBind(OnModelBoundListener<SwitchTeamHeaderViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderView> listener);

    SwitchTeamHeaderViewModelBuilder onUnbind(OnModelUnboundListener<SwitchTeamHeaderViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderView> listener);

    SwitchTeamHeaderViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderView> listener);

    SwitchTeamHeaderViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderView> listener);
}
