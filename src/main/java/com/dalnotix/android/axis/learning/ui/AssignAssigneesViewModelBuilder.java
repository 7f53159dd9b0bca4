/*
 * Declares a chained setup interface for one selectable assignee row in an Epoxy list. Each call
 * sets one property of the model and returns the same builder, so a caller can chain name, role,
 * initials, avatar color, email, checked state and listeners before adding the model. Each text
 * property accepts either literal text or a resource id, optionally with format arguments or a
 * quantity.
 */
package com.dalnotix.android.axis.learning.ui;

import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AssignAssigneesViewModelBuilder {

    /**
     * This sets the email as literal text; the resource-based email overloads appear at the end of
     * the interface.
     */
    AssignAssigneesViewModelBuilder email(CharSequence email);

    AssignAssigneesViewModelBuilder checkedState(boolean checkedState);

    AssignAssigneesViewModelBuilder highlighted(boolean highlighted);

    /**
     * Epoxy calls bind listeners with the model and its AssignAssigneesView when the row is
     * attached to a view, and calls unbind listeners when the row is released.
     */
    AssignAssigneesViewModelBuilder onBind(OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

    /**
     * There are two listener forms. The plain CompoundButton form receives only the button and its
     * checked flag, while the model-aware form also receives the model and its view.
     */
    AssignAssigneesViewModelBuilder onChangeListener(CompoundButton.OnCheckedChangeListener onChangeListener);

    AssignAssigneesViewModelBuilder onChangeListener(OnModelCheckedChangeListener<AssignAssigneesViewModel_, AssignAssigneesView> onChangeListener);

    AssignAssigneesViewModelBuilder onUnbind(OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

    AssignAssigneesViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

    AssignAssigneesViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> listener);

    AssignAssigneesViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * Epoxy needs a stable, distinct id for each model in a list so it can diff updates; these
     * overloads fold several numbers or keys into that single id.
     */
    AssignAssigneesViewModelBuilder id(long id);

    AssignAssigneesViewModelBuilder id(long id1, long id2);

    AssignAssigneesViewModelBuilder id(CharSequence key, long id);

    AssignAssigneesViewModelBuilder id(CharSequence id);

    AssignAssigneesViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AssignAssigneesViewModelBuilder id(Number... ids);

    AssignAssigneesViewModelBuilder name(int nameRes);

    AssignAssigneesViewModelBuilder name(int varNameRes, Object... varNameFormatArgs);

    /**
     * The quantity variants pick the plural form of the resource by quantity, then apply the
     * format arguments.
     */
    AssignAssigneesViewModelBuilder nameQuantityRes(int nameRes, int quantity,
            Object... nameFormatArgs);

    AssignAssigneesViewModelBuilder name(CharSequence name);

    AssignAssigneesViewModelBuilder role(int roleRes);

    AssignAssigneesViewModelBuilder role(int varRoleRes, Object... varRoleFormatArgs);

    AssignAssigneesViewModelBuilder roleQuantityRes(int roleRes, int quantity,
            Object... roleFormatArgs);

    AssignAssigneesViewModelBuilder role(CharSequence role);

    AssignAssigneesViewModelBuilder initials(int initialsRes);

    AssignAssigneesViewModelBuilder initials(int varInitialsRes, Object... varInitialsFormatArgs);

    AssignAssigneesViewModelBuilder initialsQuantityRes(int initialsRes, int quantity,
            Object... initialsFormatArgs);

    AssignAssigneesViewModelBuilder initials(CharSequence initials);

    /**
     * avatarColor takes text, like name and role, so these int overloads are resource ids rather
     * than color values.
     */
    AssignAssigneesViewModelBuilder avatarColor(int avatarColorRes);

    AssignAssigneesViewModelBuilder avatarColor(int varAvatarColorRes, Object... varAvatarColorFormatArgs);

    AssignAssigneesViewModelBuilder avatarColorQuantityRes(int avatarColorRes,
            int quantity, Object... avatarColorFormatArgs);

    AssignAssigneesViewModelBuilder avatarColor(CharSequence avatarColor);

    AssignAssigneesViewModelBuilder email(int emailRes);

    AssignAssigneesViewModelBuilder email(int varEmailRes, Object... varEmailFormatArgs);

    AssignAssigneesViewModelBuilder emailQuantityRes(int emailRes, int quantity,
            Object... emailFormatArgs);

}
