/*
 * Binds one assignee row of an edit list. The constructor inflates the row layout and caches its
 * child views. Callers then set the five lateinit text properties and call useProps, which copies
 * them into the views, turns the role key into a label and tints the avatar circle. setHighlighted
 * only swaps the row background.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.AssignAssigneesView.Companion.MANAGER_ROLE
import com.dalnotix.android.axis.learning.ui.AssignAssigneesView.Companion.MEMBER_ROLE
import com.dalnotix.android.axis.learning.ui.AssignAssigneesView.Companion.SUPERVISOR_ROLE
import com.dalnotix.android.utils.ScreenLayoutUtils
import kotlin.math.abs

class
AssignAssigneesEditView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewContent: View
    private val circleColor: View
    private val userName: TextView
    private val userEmail: TextView
    private val userRole: TextView
    private val userInitials: TextView

    // All five must be assigned before useProps runs, because reading an unassigned lateinit
    // property throws UninitializedPropertyAccessException.
    lateinit var name: CharSequence
    lateinit var email: CharSequence
    lateinit var role: CharSequence
    lateinit var initials: CharSequence
    lateinit var avatarColor: CharSequence

    init {
        inflate(context, R.layout.assign_assignee_item_edit_list, this)
        // Each !! throws a NullPointerException during construction if the inflated layout lacks
        // that id.
        viewContent = findViewById(R.id.assignee_item_list)!!
        circleColor = findViewById(R.id.assignee_color_circle)!!
        userName = findViewById(R.id.assignee_name_item_title)!!
        userEmail = findViewById(R.id.assignee_mail_item)!!
        userRole = findViewById(R.id.assignee_role_item)!!
        userInitials = findViewById(R.id.assignee_initials_name)!!
    }

    fun useProps() {
        userName.text = name
        userEmail.text = email
        // Visibility is reset to VISIBLE on every call, so a reused row that was hidden earlier
        // shows again.
        userEmail.visibility = View.VISIBLE
        userRole.visibility = View.VISIBLE
        when {
            role == MEMBER_ROLE -> userRole.text = context.getText(R.string.member_role)
            role == MANAGER_ROLE -> userRole.text = context.getText(R.string.manager_role)
            role == SUPERVISOR_ROLE -> userRole.text = context.getText(R.string.supervisor_role)
            else -> userRole.visibility = View.GONE
        }

        // On tablet layouts any non-empty role hides the email. This also happens when the role
        // matched none of the three keys and its label is hidden too.
        if (ScreenLayoutUtils.isTabletLayout(context) && role.isNotEmpty()) {
            userEmail.visibility = View.GONE
        }

        userInitials.text = initials
        // Pick one of four avatar colors from the hash of the color key
        when (abs(avatarColor.hashCode() % 4)) {
            // hashCode may be negative, so % 4 gives -3..3 and abs folds that into 0..3. For
            // example, a hash of -7 gives -3, then 3, which picks the yellow-green tint.
            0 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.action_800, null))
            1 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_3_teal, null))
            2 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_5_cool_green, null))
            3 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_7_yellow_green, null))
        }
    }

    // True paints the row action_50 and false paints it white; no other state is kept.
    fun setHighlighted(isDoubleSelected: Boolean) {
        if (isDoubleSelected)
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.action_50, null))
        else
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }
}
