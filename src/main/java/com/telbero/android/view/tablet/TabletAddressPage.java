/*
 * Tablet address page: it takes a dialog-style theme without a title, and opens the new-address
 * form again as this same tablet class.
 */
package com.telbero.android.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.view.AddressPage;

public class TabletAddressPage extends AddressPage {

	
	@Override
	protected final void applyTheme() {
		setTheme(R.style.DialogNoTitleTheme);
	}
	

	@Override
	public void jumpToNewAddress(View v) {
		// The clicked view's tag must be a String; invoice_add starts the form under request code
		// 5, any other tag under 4.
		final String selectedView = (String) v.getTag();

		intentExtras = new Bundle();
		intentExtras.putString("selectedView", selectedView);
		launchIntent = new Intent(getApplicationContext(), TabletAddressPage.class);
		launchIntent.putExtras(intentExtras);
		
		if (selectedView.equals("invoice_add")) {
			startActivityForResult(launchIntent, 5);
		} else {
			startActivityForResult(launchIntent, 4);
		}
	};
		
	
}
