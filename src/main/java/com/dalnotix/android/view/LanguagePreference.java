package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dalnotix.android.axis.R;

public class LanguagePreference extends Preference {

    public LanguagePreference(Context context) {
        super(context);
    }

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_with_summary_item_layout);
    }

    /**
     * This constructor and the two-argument constructor pass the layout to setLayoutResource; the one-argument constructor leaves it unset.
     */
    public LanguagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_with_summary_item_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The shared row layout holds CellViewPreference's list/grid choice, which this row has not.
        holder.findViewById(R.id.cell_view_selector).setVisibility(View.GONE);
    }

}
