/*
 * Header for a team member list that inflates its layout and exposes a single title setter. On
 * tablet layouts, init hides the member label and resets the team name's typeface to the default.
 * On phone layouts both keep the settings from the layout. title writes to the team_name_title
 * view, not the team_name view.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

class TeamMemberHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val teamNameView: AppCompatTextView

    private val teamTitle : AppCompatTextView
    private val memberView: AppCompatTextView

    init {
        View.inflate(context, R.layout.team_member_header, this)
        teamNameView = findViewById<AppCompatTextView>(R.id.team_name)!!
        teamTitle = findViewById<AppCompatTextView>(R.id.team_name_title)!!
        memberView = findViewById<AppCompatTextView>(R.id.member)!!

        // Set "Member" text for only mobile screen
        if (ScreenLayoutUtils.isTabletLayout(context)) {
            memberView.visibility = GONE
            // Typeface.DEFAULT replaces any bold or other style the layout gave the team name.
            teamNameView.typeface = Typeface.DEFAULT
        }
    }

    fun title(title: CharSequence) {
        teamTitle.text = title
    }
}
