/*
 * Declares the chainable setters used to configure an AssignAssigneesEditViewModel_ before it is
 * added to an EpoxyController, and each one returns the builder so calls can be chained. Each of
 * the five text attributes (name, email, role, initials and avatarColor) can be given as a string
 * resource, a formatted string resource, literal text, or a plural resource with a quantity. The
 * implementing model refuses to be added until all five are set.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for setting the attributes of an {@link AssignAssigneesEditViewModel_}.
 */
public interface AssignAssigneesEditViewModelBuilder {

    /**
     * The id overloads feed Epoxy's model id, which must stay stable for the same row across
     * rebuilds so that diffing can match old and new models.
     */
    AssignAssigneesEditViewModelBuilder id(long id);

    AssignAssigneesEditViewModelBuilder id(long id1, long id2);

    AssignAssigneesEditViewModelBuilder id(CharSequence key);

    AssignAssigneesEditViewModelBuilder id(CharSequence key, long id);

    AssignAssigneesEditViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AssignAssigneesEditViewModelBuilder id(Number... ids);

    /**
     * Optional flag: the implementing model defaults it to false and does not require it when the
     * model is added.
     */
    AssignAssigneesEditViewModelBuilder highlighted(boolean highlighted);

    AssignAssigneesEditViewModelBuilder name(int stringRes);

    AssignAssigneesEditViewModelBuilder name(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder name(CharSequence text);

    /**
     * The quantity picks the plural form of pluralRes, and formatArgs then fill that form's
     * placeholders.
     */
    AssignAssigneesEditViewModelBuilder nameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder email(int stringRes);

    AssignAssigneesEditViewModelBuilder email(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder email(CharSequence text);

    AssignAssigneesEditViewModelBuilder emailQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder role(int stringRes);

    AssignAssigneesEditViewModelBuilder role(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder role(CharSequence text);

    AssignAssigneesEditViewModelBuilder roleQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder initials(int stringRes);

    AssignAssigneesEditViewModelBuilder initials(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder initials(CharSequence text);

    AssignAssigneesEditViewModelBuilder initialsQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * avatarColor is taken as text like the other attributes, so a resource id here names a string
     * resource, not a color resource.
     */
    AssignAssigneesEditViewModelBuilder avatarColor(int stringRes);

    AssignAssigneesEditViewModelBuilder avatarColor(int stringRes, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder avatarColor(CharSequence text);

    AssignAssigneesEditViewModelBuilder avatarColorQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    AssignAssigneesEditViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    AssignAssigneesEditViewModelBuilder onBind(OnModelBoundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onUnbind(OnModelUnboundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

    AssignAssigneesEditViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener);

}
