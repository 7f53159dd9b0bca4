package com.dalnotix.android.home;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import kotlin.Pair;

/**
 * Builder for {@link HomeInkdocViewModel_}, the Epoxy model that binds a {@link HomeInkdocView}.
 */
public interface HomeInkdocViewModelBuilder {

    /**
     * Decides how many grid spans this item takes, given the total span count, its position and
     * the item count.
     */
    HomeInkdocViewModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback override);

    /** Set whether this inkdoc is a favorite of current user. */
    HomeInkdocViewModelBuilder favoriteItem(boolean isFavorite);

    /**
     * Takes a string resource id, not a literal value.
     */
    HomeInkdocViewModelBuilder thumbnailId(int thumbnailIdStringRes);

    /** Set the inkdoc's title. */
    HomeInkdocViewModelBuilder title(CharSequence title);

    /** Set whether this inkdoc is downloaded locally on current machine. */
    HomeInkdocViewModelBuilder itemDownloaded(boolean isDownloaded);

    /** onBind A callback associated with the model */
    HomeInkdocViewModelBuilder onBind(OnModelBoundListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    /** onUnbind A callback associated with the model */
    HomeInkdocViewModelBuilder onUnbind(OnModelUnboundListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    /** onVisibilityStateChanged A callback associated with the model */
    HomeInkdocViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    /** onVisibilityChanged A callback associated with the model */
    HomeInkdocViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    HomeInkdocViewModelBuilder recentInkdocClickListener(View.OnClickListener onClickListener);

    /**
     * Unlike the plain View listener, this one also receives the model, its bound view and the
     * adapter position.
     */
    HomeInkdocViewModelBuilder recentInkdocClickListener(OnModelClickListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    HomeInkdocViewModelBuilder downloadInkdocClickListener(View.OnClickListener onClickListener);

    HomeInkdocViewModelBuilder downloadInkdocClickListener(OnModelClickListener<HomeInkdocViewModel_, HomeInkdocView> listener);

    HomeInkdocViewModelBuilder favoriteClicked(Pair<String, ? extends HomeInkdocInterface> favoriteClicked);

    HomeInkdocViewModelBuilder thumbnailId(CharSequence thumbnailId);

    HomeInkdocViewModelBuilder thumbnailId(int thumbnailIdStringRes, Object... thumbnailIdFormatArgs);

    /**
     * Picks the plural form of the string for the given quantity, then applies the format args.
     */
    HomeInkdocViewModelBuilder thumbnailIdQuantityRes(int thumbnailIdPluralRes, int quantity, Object... thumbnailIdFormatArgs);

    HomeInkdocViewModelBuilder title(int titleStringRes);

    HomeInkdocViewModelBuilder title(int titleStringRes, Object... titleFormatArgs);

    HomeInkdocViewModelBuilder titleQuantityRes(int titlePluralRes, int quantity, Object... titleFormatArgs);

    /**
     * Every model in one controller needs a distinct id. Each overload folds its keys or numbers
     * into a single long id, so the same inputs always give the same id.
     */
    HomeInkdocViewModelBuilder id(Number... ids);

    HomeInkdocViewModelBuilder id(long id);

    HomeInkdocViewModelBuilder id(CharSequence key);

    HomeInkdocViewModelBuilder id(CharSequence key, long id);

    HomeInkdocViewModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeInkdocViewModelBuilder id(long id1, long id2);
}
