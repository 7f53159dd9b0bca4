/*
 * Read-only row showing a team member's name and username, with an optional divider. Both lateinit
 * properties must be set before useProps, or it throws. showDividers can only turn the divider on,
 * and only on tablet layouts. It never hides it, so the layout's initial visibility decides the
 * off state.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

/**
 * Custom view to display a team member's name and username
 */
class TeamMemberView@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val teamMemberNameView: TextView
    private val userNameView: TextView
    private val divider: View

    init {
        View.inflate(context, R.layout.team_member_item, this)
        teamMemberNameView = findViewById<TextView>(R.id.team_member_name)!!
        userNameView = findViewById<TextView>(R.id.team_member_username)!!
        divider = findViewById<View>(R.id.divider_line)!!
    }

    fun backgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    lateinit var teamMemberName: CharSequence

    lateinit var userName: CharSequence

    /**
     * Top padding is always zero, and the sides and bottom are equal; for example, padding(16)
     * gives left 16, top 0, right 16, bottom 16.
     */
    fun padding(padding: Int) = setPadding(padding, 0, padding, padding)

    fun useProps() {
        teamMemberNameView.text = teamMemberName
        userNameView.text = userName
    }

    /**
     * When isShow is false, or on a phone layout, the divider's current visibility is left
     * unchanged.
     */
    fun showDividers(isShow: Boolean) {
        if (isShow &&
            // Show the divider line only for the tablet layout
            ScreenLayoutUtils.isTabletLayout(context)
        ) {
            // Show on tablet layout
            divider.visibility = VISIBLE
        }
    }
}
