/*
 * Provides an Epoxy row that sits as the header of the team list. It inflates its layout once when
 * constructed, and after Epoxy sets props it hides the top divider on phone layouts, keeping it
 * only for tablets.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.ModelView
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class SwitchTeamHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val dividerTop: View

    init {
        inflate(context, R.layout.switch_team_header, this)
        dividerTop = findViewById<View>(R.id.divider_top)!!
    }

    @AfterPropsSet
    fun useProps() {
        if (!ScreenLayoutUtils.isTabletLayout(context)) {
            // Nothing here sets the divider back to visible.
            dividerTop.visibility = View.GONE
        }
    }
}
