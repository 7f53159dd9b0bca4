/*
 * A two-state preference drawn as a pair of radio buttons, where checked means grid and unchecked
 * means list. On each bind the radio group is set from the stored state and given a listener. That
 * listener posts the chosen option back into setChecked, which saves it.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.LogUtils;

/**
 * Displays cell view preference as a list of two options:
 * list and grid
 */
public class CellViewPreference extends TwoStatePreference {

	private static final String logTag = "CellViewPreference";

	/**
	 * Set a custom layout for this cell
	 */
	public CellViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Set custom layout for this preference
		setLayoutResource(R.layout.preference_with_summary_item_layout);

		// Persisting makes setChecked write the grid or list choice to shared preferences under
		// this preference's key.
		setPersistent(true);
	}

	private void syncGridChecked(int checkedId) {
		// Only the grid button counts as checked; any other id, including -1 when the group is
		// cleared, means list.
		setChecked(R.id.grid_selector == checkedId);
	}

	private void onCellViewChecked(RadioGroup group, int checkedId) {
		LogUtils.logDebug(logTag, "Grid selected " + (R.id.grid_selector == checkedId));

		final int localCheckedId = checkedId;
		// The update is posted to the group's queue, so setChecked runs after this radio callback
		// has returned rather than inside it.
		group.post(
				() -> syncGridChecked(localCheckedId));
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		RadioGroup cellViewRadioGroup = (RadioGroup) holder.findViewById(R.id.cell_view_selector);
		// The selection is restored from the stored state before this preference attaches its own
		// listener.
		cellViewRadioGroup.check(isChecked() ?
				R.id.grid_selector : R.id.list_selector);
		cellViewRadioGroup.setOnCheckedChangeListener(this::onCellViewChecked);
	}

	public CellViewPreference(Context context) {
		super(context);

		// Unlike the other two constructors, this one keeps the default layout resource.
		setPersistent(true);
	}

	public CellViewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutResource(R.layout.preference_with_summary_item_layout);
		setPersistent(true);
	}


}
