/*
 * Declares the chainable configuration methods of ApiErrorMessageModel_: the id overloads, the
 * bind, unbind and visibility hooks, and a span size override, each returning the builder so calls
 * can be chained. Only the Epoxy model contract appears here, with no view properties to set.
 */
package com.dalnotix.android.axis.learning.ui;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Convenience builder interface to help with compile time checks of required fields and setter
 * collisions. Don't instantiate this directly.
 */
public interface ApiErrorMessageModelBuilder {
  ApiErrorMessageModelBuilder id(CharSequence key);
  ApiErrorMessageModelBuilder id(long id);
  ApiErrorMessageModelBuilder id(CharSequence key, long id);
  ApiErrorMessageModelBuilder id(CharSequence key, CharSequence... otherKeys);
  /**
   * Accepts any number of numeric parts that together form one model id.
   */
  ApiErrorMessageModelBuilder id(Number... ids);
  ApiErrorMessageModelBuilder id(long id, long secondaryId);
  ApiErrorMessageModelBuilder onBind(OnModelBoundListener<ApiErrorMessageModel_, com.dalnotix.android.axis.learning.ui.ApiErrorMessage> listener);
  ApiErrorMessageModelBuilder onUnbind(OnModelUnboundListener<ApiErrorMessageModel_, com.dalnotix.android.axis.learning.ui.ApiErrorMessage> listener);
  ApiErrorMessageModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, com.dalnotix.android.axis.learning.ui.ApiErrorMessage> listener);
  ApiErrorMessageModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ApiErrorMessageModel_, com.dalnotix.android.axis.learning.ui.ApiErrorMessage> listener);
  ApiErrorMessageModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
