/*
 * Declares the chainable setters for HomeInkdocCarouselModel_: several id forms, layout,
 * controller, four lifecycle listeners and span size. Each returns the builder so calls can be
 * strung together, and HomeInkdocCarouselModel_ implements it by returning itself.
 */
package com.dalnotix.android.home;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeInkdocCarouselModelBuilder {
  /**
   * The id overloads accept a number, two numbers, a string, several strings, a string with a
   * number, or any count of numbers.
   */
  HomeInkdocCarouselModelBuilder id(long id);

  HomeInkdocCarouselModelBuilder id(long id1, long id2);

  HomeInkdocCarouselModelBuilder id(CharSequence key);

  HomeInkdocCarouselModelBuilder id(CharSequence key1, CharSequence... key2);

  HomeInkdocCarouselModelBuilder id(CharSequence key, long id);

  HomeInkdocCarouselModelBuilder id(Number... ids);

  HomeInkdocCarouselModelBuilder layout(int layoutRes);

  HomeInkdocCarouselModelBuilder controller(
      HomeInkdocCarouselModel.InkdocCarouselController controller);

  /**
   * Listener types name the concrete model and holder, so callbacks get them without casts.
   */
  HomeInkdocCarouselModelBuilder onBind(
      OnModelBoundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener);

  HomeInkdocCarouselModelBuilder onUnbind(
      OnModelUnboundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener);

  HomeInkdocCarouselModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener);

  HomeInkdocCarouselModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener);

  HomeInkdocCarouselModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
