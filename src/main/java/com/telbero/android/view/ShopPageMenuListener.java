/*
 * Routes taps on the shop page's options menu by the tapped view's ID. Menu resource IDs lead
 * home, to search with an empty query, to the cart, to login or to settings. Small literal IDs
 * open the terms, privacy, app info, the custom menu, shop terms, marketplaces or the order
 * history. After every tap, matched or not, the options dialog is dismissed unless the page is
 * finishing.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * This listener handles the clicks on all of the menu items of the {@link ShopPage}.
 * 
 */
final class ShopPageMenuListener implements AdapterView.OnItemClickListener {
	/**
	 * A reference to the parent {@link ShopPage} which shows the menu
	 */
	private ShopPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the parent {@link ShopPage}
	 */
	ShopPageMenuListener(ShopPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switches on view.getId(), not on position, so each item view has to carry one of these
		// IDs; any other ID does nothing.
		switch (view.getId()) {
			case com.telbero.android.app12535.R.id.menuHome:
				page.exitToMain((Intent) null);
				break;
			case com.telbero.android.app12535.R.id.menuSearch: {
				page.openSearch("");
				break;
			}
			case com.telbero.android.app12535.R.id.menuCart:
				page.jumpToCart();
				break;
			case com.telbero.android.app12535.R.id.menuLogin:
				page.jumpToLogin(null);
				break;
			case com.telbero.android.app12535.R.id.menuSettings:

				// The intent is kept in the page's currentIntent field, then started for a result
				// with request code 0.
				page.currentIntent = new Intent(page.baseContext, SettingsPage.class);
				page.currentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				page.startActivityForResult(page.currentIntent, 0);
				// Runs right after startActivityForResult, because overridePendingTransition
				// applies to the transition just requested.
				page.overridePendingTransition(com.telbero.android.app12535.R.anim.activity_slide_in_up_slow,
						com.telbero.android.app12535.R.anim.activity_slide_out_up_slow);
				break;
			case 2:
				page.currentIntent = new Intent(page.baseContext, ShopTermsPage.class);
				Bundle bundle = new Bundle();
				// Passes the current shop ID and the text key together in one bundle.
				bundle.putInt("shop_id", page.shopId);
				bundle.putString("textToShow", "agb");
				page.currentIntent.putExtras(bundle);
				page.startActivityForResult(page.currentIntent, 0);
				break;
			case 3:
				page.showPrivacyDialog();
				break;
			case 4:
				Intent info = new Intent(page, AppInfoPage.class);
				page.startActivityForResult(info, 0);
				break;
			case 5:
				page.toggleCustomMenu(true);
				break;
			case 6:
				page.jumpToShopTerms(null);
				break;
			case 8:
				page.jumpToMarketplaces(null);
				break;

			case 9:
				page.openOrderHistory();
				break;
		}

		// Dismissal is skipped once the page is finishing.
		if (!page.isFinishing()) {
			page.moreOptionsDialog.dismiss();
		}
	}
}
