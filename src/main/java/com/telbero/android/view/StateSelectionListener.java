/*
 * Reads the raw item at the selected position from the spinner's StateSpinnerAdapter and stores it
 * as the state id, clearing it when nothing is selected.
 */
package com.telbero.android.view;

import android.view.View;
import android.widget.AdapterView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.StateSpinnerAdapter;

/**
 * Keeps activity.stateId in sync with the state spinner.
 */
final class StateSelectionListener implements AdapterView.OnItemSelectedListener {
	private TelberoActivity activity;
	
	StateSelectionListener (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
		String tagState = ((StateSpinnerAdapter) activity.stateSpinner.getAdapter()).getRawItem (position);
		// Clearing first means a null item or the user_state placeholder text leaves stateId
		// empty.
		activity.stateId = "";
		if (tagState != null
				&& !tagState.equals (activity.getString (R.string.user_state))) {
			activity.stateId = tagState;
		}
		String logTemp = "selectedStateID is: "+activity.stateId;
	}

	public final void onNothingSelected (AdapterView<?> parent) {
		activity.stateId = "";
	}
}
