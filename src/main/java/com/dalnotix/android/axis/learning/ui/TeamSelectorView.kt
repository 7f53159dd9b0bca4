/*
 * Card showing the user's active team title and member count, with a placeholder for an empty
 * list. Callers set teamTitle, teamCount and listener, then call useProps, which throws if either
 * text is still unset. cleanUp clears only the listener field, not the handler already on the
 * card. maybeDisplayEmptyList toggles the placeholder independently of useProps.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnotix.android.axis.R

/**
 * Selector view for the user's current active team
 */
class TeamSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val currentTeamTitle: TextView
    private val currentTeamMemberCount: TextView
    private val cardView: CardView
    private val emptyListView: ConstraintLayout

    init {
        View.inflate(context, R.layout.team_course_selection, this)
        // The view type for each lookup is inferred from the declared field type, so a mismatched
        // layout view fails with a ClassCastException here.
        currentTeamTitle = findViewById(R.id.current_team_title)!!
        currentTeamMemberCount = findViewById(R.id.current_team_member_count)!!
        cardView = findViewById(R.id.team_course_indicator)!!
        emptyListView = findViewById(R.id.active_team_empty_courses_list)!!
    }

    fun backgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    fun cleanUp() {
        listener = null
    }

    var listener: OnClickListener? = null

    lateinit var teamTitle: CharSequence

    lateinit var teamCount: CharSequence

    fun padding(padding: Int) = setPadding(padding, 0, padding, padding)

    fun useProps() {
        currentTeamTitle.text = teamTitle
        currentTeamMemberCount.text = teamCount
        // Clicks are handled on the inner card, not on this frame, and a null listener removes the
        // handler.
        cardView.setOnClickListener(listener)
    }

    /**
     * True shows the placeholder; false sets it to GONE, so it takes no space in the layout.
     */
    fun maybeDisplayEmptyList(isListEmpty: Boolean) {
        if (isListEmpty) {
            emptyListView.visibility = VISIBLE
        } else {
            emptyListView.visibility = GONE
        }
    }
}
