/*
 * A header view that inflates role_header into itself and shows a localized role label next to a
 * member count. The count is shown as given. The label is chosen by matching the given title
 * against known Role values.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.Role

internal class RoleHeaderWithCountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val roleView: TextView
    private val roleCountView: TextView

    init {
        // Passing this as the root attaches the inflated layout as a child. The !! lookups fail at
        // construction if the layout lacks either id.
        inflate(context, R.layout.role_header, this)
        roleView = this.findViewById<TextView>(R.id.role_text)!!
        roleCountView = this.findViewById<TextView>(R.id.role_count)!!
    }

    fun roleCount(memberCount: CharSequence) {
        roleCountView.text = memberCount
    }

    fun roleText(roleTitle: CharSequence) {
        // Matching uses equals against each Role's role value. Any title that matches neither,
        // including an empty one, gets the member label.
        roleView.text = when (roleTitle) {
            Role.MANAGER.role -> context.getText(R.string.manager_role)
            Role.SUPERVISOR.role -> context.getText(R.string.supervisor_role)
            else -> context.getText(R.string.member_role)
        }
    }
}
