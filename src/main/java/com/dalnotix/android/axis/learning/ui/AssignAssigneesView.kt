/*
 * Renders one selectable assignee row with a checkbox. Construction inflates the row layout and
 * caches its views; callers then fill the lateinit text properties and call useProps to copy them
 * in, label the role and tint the avatar. The checkbox is set from outside through setCheckedState
 * and reported back through the listener given to setOnChangeListener. The companion holds the
 * role keys that both assignee rows compare against.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R
import kotlin.math.abs

class
AssignAssigneesView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * useProps matches these raw values by equality, and any other value hides the role label.
         */
        const val MEMBER_ROLE = "member"
        const val MANAGER_ROLE = "manager"
        const val SUPERVISOR_ROLE = "supervisor"
    }

    // Project the views from the item layout onto section variables
    private val addAssignee: CheckBox
    private val viewContent: View
    private val circleColor: View
    private val userName: TextView
    private val userEmail: TextView
    private val userRole: TextView
    private val userInitials: TextView

    // Declare properties
    lateinit var name: CharSequence
    lateinit var email: CharSequence
    lateinit var role: CharSequence
    lateinit var initials: CharSequence
    lateinit var avatarColor: CharSequence

    init {
        inflate(context, R.layout.assign_assignee_item_list, this)
        // findViewById returns null for an id missing from the layout, so each !! makes
        // construction fail at once.
        viewContent = findViewById(R.id.assignee_item_list)!!
        circleColor = findViewById(R.id.assignee_color_circle)!!
        userName = findViewById(R.id.assignee_name_item_title)!!
        userEmail = findViewById(R.id.assignee_mail_item)!!
        userRole = findViewById(R.id.assignee_role_item)!!
        userInitials = findViewById(R.id.assignee_initials_name)!!
        addAssignee = findViewById(R.id.assignee_item_checkbox)!!
    }

    fun setCheckedState(isChecked: Boolean) {
        // If a listener is attached, a change of value here fires it just as a tap would.
        addAssignee.isChecked = isChecked
    }

    fun setOnChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        // A null listener is ignored, so an attached listener cannot be removed through this
        // method.
        if (listener != null) {
            addAssignee.setOnCheckedChangeListener(listener)
        }
    }

    // name, email, role, initials and avatarColor must be assigned first. Unlike the edit row,
    // this method never changes email visibility.
    fun useProps() {
        userName.text = name
        userEmail.text = email
        // The reset happens before the role check, so a reused row whose role was hidden shows it
        // again when the new role is known.
        userRole.visibility = View.VISIBLE

        when {
            role == MEMBER_ROLE -> userRole.text = context.getText(R.string.member_role)
            role == MANAGER_ROLE -> userRole.text = context.getText(R.string.manager_role)
            role == SUPERVISOR_ROLE -> userRole.text = context.getText(R.string.supervisor_role)
            else -> userRole.visibility = View.GONE
        }

        userInitials.text = initials
        // Pick one of four avatar colors from the hash of the color key
        when (abs(avatarColor.hashCode() % 4)) {
            // For example, a key whose hashCode is 10 gives 10 % 4 = 2, which picks the cool-green
            // tint.
            0 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.action_800, null))
            1 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_3_teal, null))
            2 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_5_cool_green, null))
            3 -> circleColor.backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.dalnotix_7_yellow_green, null))
        }
    }

    // Only the background changes, between action_50 and white; the checkbox is left alone.
    fun setHighlighted(isDoubleSelected: Boolean) {
        if (isDoubleSelected)
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.action_50, null))
        else
            viewContent.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }
}
