package com.telbero.android.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a String[]; each view is tagged with its item.
 */
public final class StringArrayAdapter extends ArrayAdapter {

	public StringArrayAdapter(Context context, int x, String[] data) {
		super(context, android.R.layout.simple_spinner_item, data);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final View v = super.getView(position, convertView, parent);

		// Tag each view with its own string so a listener can read the chosen value straight from
		// the view without going back to the adapter.
		v.setTag(this.getItem(position));

		return v;
	}

}
