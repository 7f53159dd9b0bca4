/*
 * Declares the chained setters that configure an Epoxy list model for EmptyHomeListView before it
 * is added to a controller. It offers an image, an empty message, a model id, lifecycle and
 * visibility listeners and a span size override. The message can be plain text, a string resource
 * with optional format arguments, or a plural resource with a quantity.
 */
package com.dalnotix.android.home;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface to generate epoxy models from {@link com.dalnotix.android.home.EmptyHomeListView}.
 */
public interface EmptyHomeListViewModelBuilder {

    /** image */
    EmptyHomeListViewModelBuilder image(int image_Int);

    /** emptyMessage */
    EmptyHomeListViewModelBuilder emptyMessage(int stringRes);

    /** emptyMessage */
    EmptyHomeListViewModelBuilder emptyMessage(int stringRes, Object... formatArgs);

    /** emptyMessage */
    EmptyHomeListViewModelBuilder emptyMessage(CharSequence emptyMessage_CharSequence);

    /** emptyMessage */
    EmptyHomeListViewModelBuilder emptyMessageQuantityRes(int pluralRes, int quantity, Object... formatArgs);

    /**
     * Each id overload gives the model a stable identity. The variants take one or two longs, one
     * or more text keys, a key plus a number, or any count of numbers.
     */
    EmptyHomeListViewModelBuilder id(long id);

    EmptyHomeListViewModelBuilder id(long id1, long id2);

    EmptyHomeListViewModelBuilder id(CharSequence key);

    EmptyHomeListViewModelBuilder id(CharSequence charSequence, long id);

    EmptyHomeListViewModelBuilder id(CharSequence charSequence, CharSequence... keys);

    EmptyHomeListViewModelBuilder id(Number... ids);

    /**
     * The listener setters take callbacks typed on both the model and the view, so a callback
     * receives both without casting.
     */
    EmptyHomeListViewModelBuilder onBind(
            OnModelBoundListener<EmptyHomeListViewModel_, EmptyHomeListView> listener);

    EmptyHomeListViewModelBuilder onUnbind(
            OnModelUnboundListener<EmptyHomeListViewModel_, EmptyHomeListView> listener);

    EmptyHomeListViewModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> listener);

    EmptyHomeListViewModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> listener);

    EmptyHomeListViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
