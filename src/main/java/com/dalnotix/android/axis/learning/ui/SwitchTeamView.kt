/*
 * Provides the Epoxy row for one team in the switch list. Epoxy feeds it a title, a member count,
 * a click listener and a selection flag, and useProps applies them after all props are set.
 * isSelected changes the row background right away, while the checkmark waits for useProps. On
 * phone layouts the bottom divider is hidden.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.OnViewRecycled
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class SwitchTeamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val BooleanDefault = false
    }

    private val currentTeamTitle: TextView
    private val currentTeamMemberCount: TextView
    private val listItemView: ConstraintLayout
    private val selectedView: ImageView
    private val dividerBottom: View

    @TextProp
    lateinit var teamTitle: CharSequence

    @TextProp
    lateinit var teamCount: CharSequence

    @set:CallbackProp
    var listener: OnClickListener? = null

    /**
     * Kept so useProps can show or hide the checkmark, since isSelected handles only the
     * background.
     */
    private var teamIsSelected: Boolean = BooleanDefault

    init {
        inflate(context, R.layout.team_selection_item, this)
        currentTeamTitle = findViewById<TextView>(R.id.team_title)!!
        currentTeamMemberCount = findViewById<TextView>(R.id.team_member_count)!!
        listItemView = findViewById<ConstraintLayout>(R.id.team_list_item)!!
        selectedView = findViewById<ImageView>(R.id.selected_item)!!
        dividerBottom = findViewById<View>(R.id.divider_bottom)!!
    }

    @JvmOverloads
    @ModelProp
    fun isSelected(selectionState: Boolean = false) {
        teamIsSelected = selectionState
        if (selectionState) {
            listItemView.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.action_50,
                    null
                )
            )
        } else {
            listItemView.setBackgroundColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.white,
                    null
                )
            )
        }
    }

    @AfterPropsSet
    fun useProps() {
        currentTeamTitle.text = teamTitle
        currentTeamMemberCount.text = teamCount
        listItemView.setOnClickListener(listener)

        // INVISIBLE keeps the checkmark's space, so the row layout stays the same width whether or
        // not it is selected.
        selectedView.visibility = if (teamIsSelected) VISIBLE else INVISIBLE

        if (!ScreenLayoutUtils.isTabletLayout(context)) {
            // Once hidden, the divider is never set back to visible in this class, even when the
            // view is reused.
            dividerBottom.visibility = View.GONE
        }
    }

    @ModelProp
    fun backgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    @ModelProp
    fun padding(padding: Int) {
        // Padding is applied to the left, right and bottom only; the top is always zero.
        setPadding(padding, 0, padding, padding)
    }

    @OnViewRecycled
    fun cleanUp() {
        // Drops the click callback when the view is recycled, so a reused row does not call a
        // stale listener before new props arrive.
        listener = null
    }
}
