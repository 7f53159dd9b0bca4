/*
 * Gives RecyclerView rows a swipe-to-delete look under ItemTouchHelper. For every frame with a
 * nonzero offset, onChildDraw raises the card on a white rounded background, paints a red
 * rectangle and a trash icon on the list canvas beneath it, then calls the base callback, which
 * moves the card by dX and so uncovers that backdrop; at zero offset the card goes back to flat
 * white.
 */
package com.dalnotix.android.axis.learning.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.R

/**
 * Zero drag directions disable reordering; START swipes leftward in left-to-right layouts and
 * rightward in right-to-left ones.
 */
abstract class LearningPathwaysItemTouchHelperCallback : ItemTouchHelper.SimpleCallback(
    0, ItemTouchHelper.START
) {
    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val context = viewHolder.itemView.context
        // A zero offset means the card sits at rest, so the swipe styling is undone here.
        if (dX == 0f) {
            // reset card to a flat white background
            viewHolder.itemView.elevation = 0f
            viewHolder.itemView.background = context.resources
                .getDrawable(R.color.white, null)

            c.drawRect(
                viewHolder.itemView.right.toFloat(),
                viewHolder.itemView.top.toFloat(),
                viewHolder.itemView.right.toFloat(),
                viewHolder.itemView.bottom.toFloat(),
                Paint(Color.WHITE)
            )
        } else {
            // Replace background with solid color, swiping off the card will reveal red background.
            val backgroundWhite = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = context.resources.getDimension(R.dimen.swipe_delete_corner_radius)
            }

            viewHolder.itemView.elevation = context.resources
                .getDimension(R.dimen.swipe_delete_elevation)
            viewHolder.itemView.background = backgroundWhite

            // draw the red background behind the card
            val backgroundRed = GradientDrawable().apply {
                setColor(context.resources.getColor(R.color.error_800, null))
                // left, top, right and bottom are layout positions that the swipe translation does
                // not change, so the red fills the row's resting slot.
                bounds = Rect(
                    viewHolder.itemView.left,
                    viewHolder.itemView.top,
                    viewHolder.itemView.right,
                    viewHolder.itemView.bottom
                )
            }
            backgroundRed.draw(c)

            // Build, size, and align the swipe delete trash icon.
            val drawable: Drawable = context.resources
                .getDrawable(R.drawable.ic_icon_android_trash, null)
            val iconRightMargin = context.resources
                .getDimensionPixelSize(R.dimen.manager_detail_delete_icon_margin_end)
            // The icon's right edge sits the margin in from the item's right edge: right 1080,
            // margin 48 and width 64 give 968 to 1032.
            var deleteIconLeft = viewHolder.itemView.right - drawable.intrinsicWidth -
                iconRightMargin
            var deleteIconRight = viewHolder.itemView.right - iconRightMargin

            // If RTL, mirror the canvas position
            if (viewHolder.itemView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                // In RTL the icon is placed the same margin in from the left edge, where a START
                // swipe uncovers space.
                deleteIconRight = viewHolder.itemView.left + drawable.intrinsicWidth +
                    iconRightMargin
                deleteIconLeft = viewHolder.itemView.left + iconRightMargin
            }

            // Top is (top + bottom - height) / 2, the item's vertical centre minus half the icon:
            // top 100, bottom 300 and height 40 give 180 to 220, centred on 200.
            drawable.bounds = Rect(
                deleteIconLeft,
                (viewHolder.itemView.top + (viewHolder.itemView.bottom - drawable.intrinsicHeight))
                    / 2,
                deleteIconRight,
                drawable.intrinsicHeight +
                    (viewHolder.itemView.top + (viewHolder.itemView.bottom - drawable.intrinsicHeight)) / 2
            )

            drawable.draw(c)
        }

        return super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
