/*
 * A list row for a completed team course. It inflates its own layout and then finds its views.
 * Callers set title, coverColor and listener, then call useProps to push them into the views.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnotix.android.axis.R
import com.dalnotix.android.home.toColorIntOrDefaultCourseColor

class CompletedTeamCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.completed_teamcourses_listitem, this)
    }

    /**
     * Property initializers run after the init block above, so the views already exist; !! throws
     * if the layout lacks an id.
     */
    private val titleView = findViewById<TextView>(R.id.completed_course_list_item_title)!!
    private val itemView = findViewById<ConstraintLayout>(R.id.completed_team_item)!!
    private val colorIcon = findViewById<ImageView>(R.id.color_icon_completed)!!

    /**
     * Both must be set before useProps, or reading them throws.
     */
    lateinit var title: CharSequence
    lateinit var coverColor: CharSequence
    var listener: OnClickListener? = null

    /**
     * Only drops the reference; the row keeps its old click listener until useProps runs again.
     */
    fun cleanUp() {
        listener = null
    }

    fun useProps() {
        titleView.text = title
        itemView.setOnClickListener(listener)
        // The color text is parsed into a color int, with a default course color as fallback.
        this.colorIcon.background =
            ColorDrawable(coverColor.toString().toColorIntOrDefaultCourseColor())
    }
}
