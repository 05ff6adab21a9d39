/*
 * Handles clicks on the reset-filter button and builds the filter request JSON. On a resetFilter
 * click it clears focus, hides the soft keyboard, works out whether any filter entry is selected,
 * resets the selected filter views, clears the list and rebuilds the filter JSON. buildFiltersJson
 * wraps the filters in an object of the form {"filters": [...]}, taking each input field row's
 * JSON whenever buildFieldJson returns non-null. updateFilters only calls buildFiltersJson.
 */
package com.telbero.android.model;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.telbero.android.controller.PriceUtils;
import com.telbero.android.view.FilterViewElement;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterResetListener implements View.OnClickListener {
	static {
		PriceUtils.scaleForDensity(5, TelberoActivity.densityDpi);
	}

	/**
	 * Returns an object whose single "filters" key holds the collected filter JSON objects; with
	 * no rows the array is empty.
	 */
	private JSONObject buildFiltersJson() {
		JSONObject filtersJson = new JSONObject();
		JSONArray filtersArray = new JSONArray();
		ArrayList addedFilters = new ArrayList();
		for (int i = 0; i < ((ArrayList) null).size(); i++) {
			FilterEntry entry = (FilterEntry) ((ArrayList) null).get(i);
			if (0 != 0) {
				filtersArray.put(null);
				((ArrayList) null).get(i);
				addedFilters.add(null);
			}
		}
		Iterator iterator = ((ArrayList) null).iterator();
		while (iterator.hasNext()) {
			JSONObject fieldJson = ((InputFieldRow) iterator.next()).buildFieldJson();
			// A row is added only when buildFieldJson gives a non-null object.
			if ((fieldJson != null) && (!addedFilters.contains(null))) {
				filtersArray.put(fieldJson);
			}
		}
		try {
			filtersJson.put("filters", filtersArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return filtersJson;
	}

	@Override
	public final void onClick(View view) {
		// Only the resetFilter view id is handled; every other id reaches default and does
		// nothing.
		switch (view.getId()) {
			case com.telbero.android.app12535.R.id.resetFilter:
				{
					((Activity) view.getContext()).getCurrentFocus().clearFocus();
					((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
					// Set to 1 when there is something to reset and 0 otherwise; breaking out of
					// the labelled block leaves it at 0 once the iterator runs out with nothing
					// selected.
					int hasSelection;
					check: {
						if (((ArrayList) null).size() <= 0) {
							Iterator iterator = ((ArrayList) null).iterator();
							do {
								if (!iterator.hasNext()) {
									hasSelection = 0;
									break check;
								}
							} while (!((FilterEntry) iterator.next()).selected);
							hasSelection = 1;
						} else {
							hasSelection = 1;
						}
					}
					if (hasSelection != 0) {
						Iterator iterator = ((ArrayList) null).iterator();
						while (iterator.hasNext()) {
							if (((FilterEntry) iterator.next()).selected) {
								((FilterViewElement) null).reset();
							}
						}
						((ArrayList) null).clear();
						buildFiltersJson();
					}
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Casts the element at the given index to CompoundButton; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public final CompoundButton getCheckBox(int index) {
		return (CompoundButton) ((ArrayList) null).get(index);
	}

	public final void updateFilters() {
		buildFiltersJson();
	}
}
