/*
 * Declares the chained setters through which a caller describes one role header row: an id for
 * matching rows between builds, the role text, the role count, span sizing and lifecycle
 * listeners. Every method returns the builder, so a whole row can be described in one chain.
 * RoleHeaderWithCountViewModel_ implements it and refuses to be added to a controller unless both
 * roleText and roleCount were given. Each text attribute accepts a string resource, a resource
 * with format arguments, a plurals resource with a quantity, or literal text.
 */
package com.dalnotix.android.axis.learning.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface RoleHeaderWithCountViewModelBuilder {

    /**
     * Each id overload sets the model id; the implementation passes its arguments straight to
     * EpoxyModel.id and returns itself.
     */
    RoleHeaderWithCountViewModelBuilder id(@Nullable CharSequence key);

    RoleHeaderWithCountViewModelBuilder id(@Nullable CharSequence key, long id);

    RoleHeaderWithCountViewModelBuilder id(@Nullable CharSequence key, @NonNull CharSequence... keys);

    RoleHeaderWithCountViewModelBuilder id(@Nullable Number... ids);

    RoleHeaderWithCountViewModelBuilder id(long id);

    RoleHeaderWithCountViewModelBuilder id(long id1, long id2);

    /**
     * Any roleText form, roleTextQuantityRes included, counts as having set roleText, and a later
     * call replaces the earlier value rather than adding to it.
     */
    RoleHeaderWithCountViewModelBuilder roleText(@StringRes int stringRes);

    RoleHeaderWithCountViewModelBuilder roleText(@StringRes int stringRes, Object... formatArgs);

    RoleHeaderWithCountViewModelBuilder roleText(CharSequence roleText);

    /**
     * quantity chooses which plural entry is used and formatArgs fill the placeholders of that
     * entry when the text is resolved.
     */
    RoleHeaderWithCountViewModelBuilder roleTextQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs);

    RoleHeaderWithCountViewModelBuilder roleCountQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs);

    RoleHeaderWithCountViewModelBuilder roleCount(@StringRes int stringRes);

    RoleHeaderWithCountViewModelBuilder roleCount(@StringRes int stringRes, Object... formatArgs);

    RoleHeaderWithCountViewModelBuilder roleCount(CharSequence roleCount);

    /**
     * Null is allowed here.
     */
    RoleHeaderWithCountViewModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    RoleHeaderWithCountViewModelBuilder onBind(OnModelBoundListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> listener);

    RoleHeaderWithCountViewModelBuilder onUnbind(OnModelUnboundListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> listener);

    RoleHeaderWithCountViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> listener);

    RoleHeaderWithCountViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> listener);
}
