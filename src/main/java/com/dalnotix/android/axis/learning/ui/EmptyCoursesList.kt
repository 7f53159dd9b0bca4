package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dalnotix.android.axis.R

/**
 * A list item which represents the state where there is an empty course list for the course entity.
 */

class EmptyCoursesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val emptyCourseListMessage: TextView

    /**
     * emptyMessage must be set before this call. Reading it unset throws
     * UninitializedPropertyAccessException.
     */
    fun useProps() {
        emptyCourseListMessage.text = emptyMessage
    }

    init {
        // Inflating must happen before findViewById, or the message view would not be found.
        View.inflate(context, R.layout.empty_course_list, this)
        emptyCourseListMessage = findViewById(R.id.empty_courses_list_message)!!
    }

    lateinit var emptyMessage: CharSequence
}
