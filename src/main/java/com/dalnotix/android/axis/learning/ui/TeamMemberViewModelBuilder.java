/*
 * Declares the chainable setters a caller uses to configure a team member row model: ids, span
 * size, lifecycle and visibility listeners, padding, background color, two text attributes and a
 * divider flag. Each method returns the builder, so a row can be set up in one chain such as
 * id(5L).userName(name).showDividers(true).
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface TeamMemberViewModelBuilder {

    /**
     * The six id overloads give different key shapes for a model's id, for example a string key
     * combined with a number.
     */
    TeamMemberViewModelBuilder id(long id);

    TeamMemberViewModelBuilder id(Number... ids);

    TeamMemberViewModelBuilder id(long id1, long id2);

    TeamMemberViewModelBuilder id(CharSequence key);

    TeamMemberViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    TeamMemberViewModelBuilder id(CharSequence key, long id);

    TeamMemberViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    TeamMemberViewModelBuilder onBind(OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onUnbind(OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> listener);

    TeamMemberViewModelBuilder padding(int padding);

    TeamMemberViewModelBuilder backgroundColor(int backgroundColor);

    /**
     * Both text attributes, userName and teamMemberName, accept literal text, a string resource,
     * or a resource with format arguments.
     */
    TeamMemberViewModelBuilder userName(CharSequence userName);

    TeamMemberViewModelBuilder userName(int stringRes);

    TeamMemberViewModelBuilder userName(int stringRes, Object... formatArgs);

    TeamMemberViewModelBuilder teamMemberName(CharSequence teamMemberName);

    TeamMemberViewModelBuilder teamMemberName(int stringRes);

    TeamMemberViewModelBuilder teamMemberName(int stringRes, Object... formatArgs);

    /**
     * quantity picks the plural form of pluralRes and formatArgs fill its placeholders.
     */
    TeamMemberViewModelBuilder userNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    TeamMemberViewModelBuilder teamMemberNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    TeamMemberViewModelBuilder showDividers(boolean showDividers);
}
