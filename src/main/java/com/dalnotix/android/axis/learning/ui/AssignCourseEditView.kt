/*
 * Shows one course row of an edit list. Construction inflates the layout and caches its views;
 * useProps copies the lateinit title and version into the text views, and squareColor tints the
 * square independently of useProps. setHighlighted toggles the row background.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R

class
AssignCourseEditView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewContent: View
    private val squareColor: View
    private val courseTitle: TextView
    private val courseVersion: TextView

    lateinit var title: CharSequence
    lateinit var version: CharSequence

    init {
        inflate(context, R.layout.assign_course_item_edit_list, this)
        viewContent = findViewById(R.id.course_item_list)!!
        squareColor = findViewById(R.id.course_color_square)!!
        courseTitle = findViewById(R.id.course_item_title)!!
        courseVersion = findViewById(R.id.course_item_version)!!
    }

    // Throws UninitializedPropertyAccessException if title or version has not been assigned yet.
    fun useProps() {
        courseTitle.text = title
        courseVersion.text = version
    }

    // With no argument the square turns red. @JvmOverloads also gives Java callers a no-argument
    // overload, and valueOf applies the one color to every state.
    @JvmOverloads
    fun squareColor(color: Int = Color.RED) {
        squareColor.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setHighlighted(isDoubleSelected: Boolean) {
        if (isDoubleSelected)
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.action_50, null))
        else
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }
}
