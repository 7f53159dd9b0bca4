/*
 * Puts a carousel of the last read inkdocs on the home screen. The outer model binds a Carousel to
 * an InkdocCarouselController. That controller builds one HomeInkdocViewModel_ for each inkdoc in
 * a LastReadInkdocs value and routes clicks, downloads, favourite actions and thumbnail fetches
 * through the HomeInkdocInterface it was built with. Thumbnails load lazily: each bind tags the
 * image view with its thumbnail id and waits for layout to learn the size. It then asks the
 * interface for a bitmap and applies the result only if the tag still matches.
 */
package com.dalnotix.android.home

import android.graphics.Bitmap

import androidx.core.view.OneShotPreDrawListener

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.CarouselSnapHelperFactory
import com.dalnotix.android.axis.R
import com.dalnotix.android.epoxy.BindableViewHolder
import com.dalnotix.android.home.firestoreDatabase.LastReadInkdocs
import com.dalnotix.android.utils.ImageLoader.ImageFetchCallback

private const val DEFAULT_ITEM_SPACE = 16

private const val DEFAULT_CAROUSEL_SIZE = 5

@EpoxyModelClass
abstract class HomeInkdocCarouselModel : EpoxyModelWithHolder<HomeInkdocCarouselModel.HomeInkdocHolder>() {

    init {
        Carousel.setDefaultGlobalSnapHelperFactory(CarouselSnapHelperFactory())
    }

    @EpoxyAttribute
    lateinit var controller: InkdocCarouselController


    override fun bind(holder: HomeInkdocHolder) {
        holder.carousel.setController(controller)
        // Lets the RecyclerView prefetch up to five cards ahead when this carousel is nested
        // inside the outer list.
        holder.carousel.setInitialPrefetchItemCount(DEFAULT_CAROUSEL_SIZE)
        holder.carousel.setPaddingDp(0)
    }

    override fun unbind(holder: HomeInkdocHolder) {
        holder.carousel.e() // null out the adapter to prevent leaks
    }

    override fun shouldSaveViewState(): Boolean {
        return true
    }

    class HomeInkdocHolder : BindableViewHolder() {
        val carousel: Carousel by bind(R.id.home_inkdoc_carousel)
    }

    class InkdocCarouselController(val inkdocInterface: HomeInkdocInterface) : TypedEpoxyController<LastReadInkdocs>() {
        override fun buildModels(data: LastReadInkdocs) {
            Carousel.setDefaultItemSpacingDp(DEFAULT_ITEM_SPACE)
            data.inkdocs.forEachIndexed{ _, inkdoc ->
                val model = HomeInkdocViewModel_()
                // Because updatedAt is part of the id, a new LastReadInkdocs timestamp gives every
                // card a new id, so Epoxy treats them as new items and rebinds them all, which
                // reloads their thumbnails.
                model.id("home_inkdoc-${inkdoc.bundleId}${data.updatedAt}")
                model.title(inkdoc.title)
                model.thumbnailId(inkdoc.thumbnailId)
                model.itemDownloaded(inkdoc.downloaded)
                model.favoriteItem(inkdoc.isFavorite)
                model.favoriteClicked(Pair(inkdoc.bundleId, inkdocInterface))
                model.recentInkdocClickListener { _ ->
                    inkdocInterface.inkdocClickListener(inkdoc.bundleId)
                }
                model.downloadInkdocClickListener { _ ->
                    inkdocInterface.downloadClickListener(inkdoc.bundleId)
                }
                model.onBind { boundModel, view, _ ->
                    val imageId = boundModel.getThumbnailId(view.context)
                    // The tag is set even when the id is null, so a fetch still pending for a
                    // previous thumbnail on this recycled view no longer matches and is dropped.
                    view.imageView.tag = imageId
                    if(imageId != null) {
                        val imageView = view.imageView
                        // Measured sizes are zero before layout, so the request waits for the
                        // first pre-draw to pass the real width and height; the listener removes
                        // itself after one call.
                        OneShotPreDrawListener.add(imageView) {
                            inkdocInterface.getImageBitmap(
                                imageId.toString(), imageView.measuredWidth, imageView.measuredHeight,
                                object : ImageFetchCallback {
                                    override fun onBitmap(b: Bitmap?) {
                                        // The fetch finishes asynchronously, so the image is only
                                        // applied while the view is still attached and bound to this thumbnail.
                                        if (imageView.isAttachedToWindow && imageView.tag == imageId) {
                                            imageView.setImageBitmap(b)
                                        }
                                    }
                                    override fun onFailure() {
                                        if (imageView.isAttachedToWindow && imageView.tag == imageId) {
                                            // Shows a placeholder when the fetch fails, under the
                                            // same attached and tag check as a successful fetch.
                                            imageView.setImageDrawable(
                                                view.context.resources.getDrawable(
                                                    R.drawable.ic_notices_no_image, null
                                                )
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
                add(model)
            }

        }
    }

}
