package grid

import android.content.Context
import com.airbnb.epoxy.EpoxyModel

/**
 * The span count of a course grid and the span of its full-width rows: the phone's count on a
 * phone, one more set of spans a column on a large screen (600dp and wider, as theme.Dimensions).
 * As a span-size callback, a row (header, error, empty message) takes the whole grid width.
 */
class GridSpan(val spanCount: Int) : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int = totalSpanCount

    companion object {
        fun from(context: Context, spanCountOnPhone: Int): GridSpan {
            val columns = if (context.resources.configuration.screenWidthDp >= 600) 2 else 1
            return GridSpan(spanCountOnPhone * columns)
        }
    }
}
