/*
 * A preference category whose title text is recolored to neutral_900 each time its row is bound.
 */
package com.dalnotix.android

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.dalnotix.android.axis.R

class ProfilePreferenceCategory(
    context: Context,
    attrs: AttributeSet?
) : PreferenceCategory(context, attrs) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The cast throws if the bound layout lacks a TextView with the title id.
        val titleTextViewItem = holder.findViewById(android.R.id.title) as TextView

        titleTextViewItem.setTextColor(context.getColor(R.color.neutral_900))
    }
}
