/*
 * Declares the chained setters for a team member edit row model, and each one returns the builder
 * so that calls can be strung together. Each of the two texts can be given as plain text, a string
 * resource, a formatted string resource or a plural resource with a quantity. Flags, colours, an
 * icon, lifecycle listeners, id overloads and a span-size override make up the rest.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder interface for the team member edit Epoxy model.
 */
public interface TeamMemberEditViewModelBuilder {

    /**
     * Add a click listener to the view
     */
    TeamMemberEditViewModelBuilder listener(View.OnClickListener listener);

    /**
     * Takes a click handler typed to this model and its view, as an alternative to a plain
     * View.OnClickListener.
     */
    TeamMemberEditViewModelBuilder listener(OnModelClickListener<TeamMemberEditViewModel_, TeamMemberEditView> clickHandler);

    /**
     * User's name
     */
    TeamMemberEditViewModelBuilder userName(int stringRes);

    /**
     * User's name
     */
    TeamMemberEditViewModelBuilder userName(CharSequence userName);
    
    /**
     * User's name
     */
    TeamMemberEditViewModelBuilder userName(int stringRes, Object... formatArgs);
    
    /**
     * User's name
     */
    TeamMemberEditViewModelBuilder userNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);
    
    /**
     * Team member name
     */
    TeamMemberEditViewModelBuilder teamMemberName(int stringRes);

    /**
     * Team member name
     */
    TeamMemberEditViewModelBuilder teamMemberName(CharSequence teamMemberName);

    /**
     * Team member name
     */
    TeamMemberEditViewModelBuilder teamMemberName(int stringRes, Object... formatArgs);

    /**
     * Team member name
     */
    TeamMemberEditViewModelBuilder teamMemberNameQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * Takes a boolean flag that is passed on as given.
     */
    TeamMemberEditViewModelBuilder hideDividerLine(boolean hideDividerLine);
    
    /**
     * Background color of the view
     */
    TeamMemberEditViewModelBuilder backgroundColor(int backgroundColor);

    TeamMemberEditViewModelBuilder tint(int tintColor);

    /**
     * The method is named highlighted, while its boolean parameter is named isSelected.
     */
    TeamMemberEditViewModelBuilder highlighted(boolean isSelected);
    
    TeamMemberEditViewModelBuilder icon(int iconRes);

    /**
     * The bound, unbound and visibility listeners are all typed to this model and its view.
     */
    TeamMemberEditViewModelBuilder onBind(OnModelBoundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

    TeamMemberEditViewModelBuilder onUnbind(OnModelUnboundListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

    TeamMemberEditViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

    TeamMemberEditViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<TeamMemberEditViewModel_, TeamMemberEditView> listener);

    /**
     * These overloads form the model's identity from numbers, strings or mixes of both; Epoxy uses
     * the id to match rows between successive model lists.
     */
    TeamMemberEditViewModelBuilder id(long id);

    TeamMemberEditViewModelBuilder id(long id1, long id2);

    TeamMemberEditViewModelBuilder id(CharSequence key);

    TeamMemberEditViewModelBuilder id(CharSequence key, long id);

    TeamMemberEditViewModelBuilder id(CharSequence key1, CharSequence... key2s);

    TeamMemberEditViewModelBuilder id(Number... ids);

    /**
     * Lets a callback decide the row's span size in place of the model's default.
     */
    TeamMemberEditViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
