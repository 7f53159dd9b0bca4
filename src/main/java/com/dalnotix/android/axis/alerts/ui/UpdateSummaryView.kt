/*
 * A titled section view that inflates its own layout, styles the title from XML attributes, and
 * shows either a list or an empty-state message. Callers attach an adapter and then switch between
 * list and message with setRecyclerVisibility. The view-all control has its own listener and
 * visibility setters.
 */
package com.dalnotix.android.axis.alerts.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.StyleableIds
import com.dalnotix.android.axis.R

class UpdateSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.update_summary_view, this)

        val title = findViewById<TextView>(R.id.update_title)!!.apply {
            val styledAttrs =
                context.obtainStyledAttributes(attrs, StyleableIds.UpdateSummaryView).apply {
                    val titleDrawable = getDrawable(2)

                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        titleDrawable,
                        null,
                        null,
                        null
                    )
                    text = getString(3)
                    background = getDrawable(1)
                }
            // The TypedArray has to be recycled after reading, once every value has been copied
            // onto the title.
            styledAttrs.recycle()

        }
    }

    fun setAdapter(adapter: NoticeHighlightAdapter) {
        findViewById<RecyclerView>(R.id.alerts_list_recycler)!!.adapter = adapter
    }

    fun setAdapter(adapter: UpdateAdapter) {
        findViewById<RecyclerView>(R.id.alerts_list_recycler)!!.adapter = adapter
    }

    /**
     * Here visible refers to the empty-state message, not the list: true shows emptyState and
     * hides the recycler, while false hides the message, shows the recycler and ignores
     * emptyState.
     */
    fun setRecyclerVisibility(visible: Boolean, emptyState: String) {
        val noActivity = findViewById<TextView>(R.id.no_activity)!!.apply {
            //if visibility is true and text is empty the text view only shows the space reserved for the text
            if (visible) {
                visibility = View.VISIBLE
                text = emptyState
            } else {
                visibility = View.GONE
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.alerts_list_recycler)!!.apply {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
    }

    fun setViewAllListener(clickListener: OnClickListener) {

        findViewById<TextView>(R.id.view_all)!!.setOnClickListener(clickListener)

    }

    fun setViewAllVisibility(visible: Boolean) {
        findViewById<TextView>(R.id.view_all)!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}
