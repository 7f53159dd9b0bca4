/*
 * Editable team member row that inflates its layout into itself and looks up its child views once,
 * during init. Callers set teamMemberName, userName and listener, then call useProps to push them
 * into the views. Calling useProps before both lateinit names are set throws. The other setters
 * act on the views right away. The divider appears only on tablet layouts: useProps hides it on
 * phones, and setHideDividerLine does nothing there.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

/**
 * Editable team member row showing the member's name, username and an action icon
 */
class TeamMemberEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewContent: View
    private val teamMemberNameView: TextView
    private val iconView: ImageView
    private val userNameView: TextView
    private val divider: View

    init {
        View.inflate(context, R.layout.team_member_edit_item, this)
        // Each !! makes construction fail immediately if the inflated layout lacks that id.
        viewContent = findViewById<View>(R.id.team_member_item)!!
        teamMemberNameView = findViewById<TextView>(R.id.team_member_name)!!
        iconView = findViewById<ImageView>(R.id.icon_view)!!
        userNameView = findViewById<TextView>(R.id.team_member_username)!!
        divider = findViewById<View>(R.id.divider_item_tablet)!!
    }

    fun backgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    /**
     * Clears only the field; a listener already attached to the icon by useProps stays there until
     * useProps runs again.
     */
    fun cleanUp() {
        listener = null
    }

    fun icon(@DrawableRes teamMemberIcon: Int) {
        iconView.setImageResource(teamMemberIcon)
    }

    /**
     * Colors the inner content view rather than this frame, so it is independent of the color
     * backgroundColor applies to the frame.
     */
    fun setHighlighted(isDoubleSelected: Boolean) {
        if (isDoubleSelected)
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.action_50, null))
        else
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }

    fun tint(@ColorInt color: Int) {
        // With a plain color int, ImageView applies the tint in SRC_ATOP mode, recoloring the
        // icon's opaque pixels.
        iconView.setColorFilter(color)
    }

    /**
     * On phone layouts this call changes nothing, which leaves the divider hidden once useProps
     * has run.
     */
    fun setHideDividerLine(isHide: Boolean) {
        if (ScreenLayoutUtils.isTabletLayout(context)) {
            if (isHide) {
                divider.visibility = GONE
            } else {
                divider.visibility = VISIBLE
            }
        }
    }

    var listener: OnClickListener? = null

    lateinit var teamMemberName: CharSequence

    lateinit var userName: CharSequence

    fun useProps() {
        teamMemberNameView.text = teamMemberName
        userNameView.text = userName
        // A null listener removes any click handler from the icon.
        iconView.setOnClickListener(listener)
        // Show the divider line only for the tablet layout
        if (!ScreenLayoutUtils.isTabletLayout(context)) {
            // Hide on mobile layout
            divider.visibility = GONE
        }
    }
}
