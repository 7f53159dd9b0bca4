/*
 * Renders one selectable course row with a checkbox. Construction inflates the layout and caches
 * its views; callers set title and version, call useProps, and may tint the square through
 * squareColor at any time. The checkbox is set from outside by setCheckedState and reported
 * through the listener passed to setOnChangeListener. setHighlighted changes only the background.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R

class
AssignCourseView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Project the views from the item layout onto section variables
    private val addCourse: CheckBox
    private val viewContent: View
    private val squareColor: View
    private val courseTitle: TextView
    private val courseVersion: TextView

    // Declare properties
    lateinit var title: CharSequence
    lateinit var version: CharSequence

    init {
        inflate(context, R.layout.assign_course_item_list, this)
        viewContent = findViewById(R.id.course_item_list)!!
        squareColor = findViewById(R.id.course_color_square)!!
        courseTitle = findViewById(R.id.course_item_title)!!
        courseVersion = findViewById(R.id.course_item_version)!!
        addCourse = findViewById(R.id.course_item_checkbox)!!
    }

    // When the value actually changes, this also fires the attached listener, so set the state
    // before attaching a listener if that echo is unwanted.
    fun setCheckedState(isChecked: Boolean) {
        addCourse.isChecked = isChecked
    }

    fun setOnChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        // A null argument leaves any earlier listener in place.
        if (listener != null) {
            addCourse.setOnCheckedChangeListener(listener)
        }
    }

    fun useProps() {
        courseTitle.text = title
        courseVersion.text = version
    }

    // The square is red unless a color is passed.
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
