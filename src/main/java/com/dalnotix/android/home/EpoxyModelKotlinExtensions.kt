/*
 * Each builder creates a new generated model, runs the caller's block on it to set props such as
 * id, then hands it to the receiver's add. HomeCourseController uses two of these inside
 * buildModels.
 */
package com.dalnotix.android.home

import com.airbnb.epoxy.e0

fun e0.emptyHomeListView(
        modelInitializer: EmptyHomeListViewModelBuilder.() -> Unit
) {
    // The block runs before add, so every prop set in it is in place when the model is added.
    add(EmptyHomeListViewModel_().apply { modelInitializer() })
}

fun e0.homeCourseView(
        modelInitializer: HomeCourseViewModelBuilder.() -> Unit
) {
    add(HomeCourseViewModel_().apply { modelInitializer() })
}

fun e0.homeCoursesCarousel(
        modelInitializer: HomeCoursesCarouselModelBuilder.() -> Unit
) {
    add(HomeCoursesCarouselModel_().apply { modelInitializer() })
}

fun e0.homeInkdocView(
        modelInitializer: HomeInkdocViewModelBuilder.() -> Unit
) {
    add(HomeInkdocViewModel_().apply { modelInitializer() })
}

fun e0.homeInkdocCarousel(
        modelInitializer: HomeInkdocCarouselModelBuilder.() -> Unit
) {
    add(HomeInkdocCarouselModel_().apply { modelInitializer() })
}
