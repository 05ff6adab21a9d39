/*
 * Routes a tap in the custom menu list to the activity's normal options-item handling, then closes
 * the menu if it is open.
 */
package com.telbero.android.view;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.telbero.android.app12535.R;

final class CustomMenuItemClickListener implements AdapterView.OnItemClickListener {
	private TelberoActivity activity;
	CustomMenuItemClickListener(TelberoActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {

        // Clicks from any other list, or at a position past the adapter's count, are ignored.
        if (parent.getId() == R.id.custommenu_list &&
                position < parent.getAdapter().getCount()) {
            MenuItem miSelected = (MenuItem) parent.getItemAtPosition(position);
            // A null item does nothing.
            if (miSelected != null) {
            	activity.onOptionsItemSelected(miSelected);
            	if (activity.isCustomMenuVisible()) {
            		activity.toggleCustomMenu(false);
            	}
            } 
        }
	}
}
