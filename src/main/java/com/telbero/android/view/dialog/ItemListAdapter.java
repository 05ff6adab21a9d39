/*
 * Presents the parallel label and id lists of a more-options dialog as list rows, reading them
 * straight from the dialog, so changes show once the dialog calls notifyDataSetChanged.
 */
package com.telbero.android.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class ItemListAdapter extends BaseAdapter {

	private MoreOptionsDialog dialog;

	public ItemListAdapter(MoreOptionsDialog d) {

		this.dialog = d;
	}
	
	@Override
	public final int getCount() {

		return this.dialog.items.size();
	}

	@Override
	public final Object getItem(int index) {

		return this.dialog.items.get(index);
	}

	@Override
	public final long getItemId(int index) {

		// Row ids are the option ids passed to addOption, so an item click listener receives them
		// as its id argument.
		return (long) ((Integer) this.dialog.itemIds.get(index)).intValue();
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {

		Context c = (Context) this.dialog.contextRef.get();
		// A new TextView is built on every call and convertView is not reused; the option id also
		// becomes the row's view id.
		TextView thisView = new TextView(c);

		thisView.setTextSize(20.0F);
		thisView.setPadding(10, 10, 10, 10);
		// -16777216 is 0xFF000000, opaque black.
		thisView.setTextColor(-16777216);
		thisView.setText((CharSequence) this.dialog.items.get(index));
		thisView.setId(((Integer) this.dialog.itemIds.get(index)).intValue());

		return thisView;
	}
}
