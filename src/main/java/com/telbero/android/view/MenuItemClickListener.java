/*
 * Routes a tap in the more-options list to an activity action chosen by the tapped row's view id,
 * then closes the options dialog unless the activity is finishing.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbero.android.app12535.R;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private TelberoActivity activity;
	
	MenuItemClickListener (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// The switch reads view.getId(), not position, so each row needs its id set; plain ids 2
		// to 9 sit beside resource ids, and ids 3 and 5 both open the privacy dialog.
		switch (view.getId()) {
		case R.id.cashpoint:
			activity.openCashpoint();
			break;
			
		case R.id.menuHome:
			activity.exitToMain((Intent) null);
			break;
			
		case R.id.menuLogin:
			activity.jumpToLogin(null);
			break;
			
		case R.id.menuSearch:
			activity.openSearch("");
			break;
			
		case R.id.menuCart:
			activity.jumpToCart();
			break;
			
		case R.id.menuSettings:
			// Settings is started with request code 0, and its intent is kept in
			// activity.currentIntent.
			activity.currentIntent = new Intent (activity.baseContext, SettingsPage.class);
			activity.startActivityForResult (activity.currentIntent, 0);
			break;
			
		case 9:
			activity.openOrderHistory();
			break;
			
		case 8:
			activity.jumpToMarketplaces(null);
			break;
			
		case 2:
			activity.showAgbDialog();
			break;
			
		case 3:
			activity.showPrivacyDialog();
			break;
			
		case 4:
			activity.jumpToAppInfo();
			break;
			
		case 5:
			activity.showPrivacyDialog();
			break;
			
		default:
			break;
		}

		// The dialog is closed for every id, including ones that fall to default.
		if (!activity.isFinishing()) {
			activity.moreOptionsDialog.dismiss();
		}
	}
}
