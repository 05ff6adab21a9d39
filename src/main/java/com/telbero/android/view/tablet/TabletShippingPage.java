/*
 * A tablet shipping page with a dialog theme that opens TabletAddressPage for a new address,
 * taking the kind of address from the pressed button's tag.
 */
package com.telbero.android.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbero.android.app12535.R;
import com.telbero.android.view.ShippingPage;

public class TabletShippingPage extends ShippingPage {

	@Override
	protected final void applyTheme() {
		this.setTheme(R.style.DialogNoTitleTheme);
	}

	@Override
	public void jumpToNewAddress(final View buttonView) {
		// The button's tag must be a String, and it becomes the selectedView extra.
		final String selectedView = (String) buttonView.getTag();
		this.intentExtras = new Bundle();
		this.intentExtras.putString("selectedView", selectedView);
		this.currentIntent = new Intent(this.getApplicationContext(),
				TabletAddressPage.class);
		this.currentIntent.putExtras(this.intentExtras);
		// The tag invoice_add starts request code 5, and any other tag starts 4. A null tag throws
		// here on equals.
		if (!selectedView.equals("invoice_add"))
			this.startActivityForResult(this.currentIntent, 4);
		else
			this.startActivityForResult(this.currentIntent, 5);
	}

}
