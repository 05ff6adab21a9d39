/*
 * Dialog button listener. It opens a stored URL through MarketplacesPage, then leaves the page for
 * the main screen.
 */
package com.telbero.android.view;

import android.content.DialogInterface;
import android.content.Intent;

final class MarketplaceClickListener implements DialogInterface.OnClickListener
{
	private MarketplacesPage page;
	private String url = null;

	public MarketplaceClickListener(MarketplacesPage page, String url) {
		this.page = page;
		this.url = url;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MarketplacesPage.openUrl(this.page, this.url);
		// The exit comes after openUrl, and a null Intent is passed to exitToMain.
		this.page.exitToMain((Intent) null);
	}
}
