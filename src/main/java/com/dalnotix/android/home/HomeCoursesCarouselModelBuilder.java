/*
 * Declares the chained setters for a carousel model whose view holder is
 * HomeCoursesCarouselModel.HomeCourseHolder. It covers id overloads, a layout resource, a
 * controller, lifecycle listeners and a span-size callback, and each setter returns the builder so
 * that calls chain.
 */
package com.dalnotix.android.home;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeCoursesCarouselModelBuilder {
   HomeCoursesCarouselModelBuilder id(long id);

   HomeCoursesCarouselModelBuilder id(long id1, long id2);

   HomeCoursesCarouselModelBuilder id(CharSequence key);

   HomeCoursesCarouselModelBuilder id(CharSequence key, CharSequence... otherKeys);

   HomeCoursesCarouselModelBuilder id(CharSequence key1, long key2);

   HomeCoursesCarouselModelBuilder id(Number... keys);

   /**
    * Unlike the course card model, this builder accepts a layout resource.
    */
   HomeCoursesCarouselModelBuilder layout(int layoutRes);

   /**
    * Takes the nested CourseCarouselController type rather than a general EpoxyController.
    */
   HomeCoursesCarouselModelBuilder controller(HomeCoursesCarouselModel.CourseCarouselController controller);

   /**
    * The listener types name HomeCoursesCarouselModel_ and HomeCourseHolder, so callbacks receive
    * the concrete model and holder.
    */
   HomeCoursesCarouselModelBuilder onBind(OnModelBoundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener);

   HomeCoursesCarouselModelBuilder onUnbind(OnModelUnboundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener);

   HomeCoursesCarouselModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener);

   HomeCoursesCarouselModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener);

   HomeCoursesCarouselModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
