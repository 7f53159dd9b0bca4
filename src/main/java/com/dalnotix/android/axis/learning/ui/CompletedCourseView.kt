/*
 * Row view for one completed course, bound by an Epoxy-generated model. The init block inflates
 * the layout once and keeps references to the child views. The model sets the text props and
 * listener, and useProps then copies them into those views. Every lateinit prop must be set before
 * useProps runs, or reading it throws.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.OnViewRecycled
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.axis.R

class CompletedCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val titleView: TextView
    private val itemView: ConstraintLayout
    private var completedView: TextView
    private val colorIcon: ImageView
    private val versionNum: TextView

    @TextProp
    lateinit var title: CharSequence
    @CallbackProp
    var listener: View.OnClickListener? = null
    @TextProp
    lateinit var completed: CharSequence
    @TextProp
    lateinit var coverColor: CharSequence
    @TextProp
    lateinit var version: CharSequence

    init {
        inflate(context, R.layout.completed_mycourses_listitem, this)
        titleView = findViewById(R.id.completed_course_list_item_title)
        itemView = findViewById(R.id.completed_item)
        completedView = findViewById(R.id.course_item_date)
        colorIcon = findViewById(R.id.color_icon_completed)
        versionNum = findViewById(R.id.course_version)
    }

    /**
     * A coverColor that Color.parseColor cannot read throws IllegalArgumentException. The click
     * listener goes on the inner item layout, not on this FrameLayout.
     */
    @AfterPropsSet
    fun useProps() {
        titleView.text = title
        itemView.setOnClickListener(this.listener)
        completedView.text = completed
        colorIcon.background = ColorDrawable(Color.parseColor(coverColor.toString()))
        versionNum.text = version
    }

    /**
     * On recycling, clears the listener field so it no longer refers to the previous item's click
     * handler.
     */
    @OnViewRecycled
    fun cleanUp() {
        listener = null
    }

    companion object {
        private const val TAG = "CompletedCourseView"
    }
}
