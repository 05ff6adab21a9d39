/*
 * Switches the shop list between its five tabs. Each click first resets the connection service's
 * home offset, request count and no-more-pages flag, interrupts scrolling, and clears loading and
 * the activation-date display. The chosen tab then clears the shop entries, marks only its own
 * button as selected, records its list name and starts that list's loader. A view id that matches
 * no tab still performs the resets but changes nothing else.
 */
package com.telbero.android.view;

import android.view.View;

import com.telbero.android.app12535.R;

/**
 * Klick auf einen der Tabs:
 * NEUE, TOP, ALLE, KATEGORIEN, TESTSHOPS
 */
final class ShopTabClickListener implements View.OnClickListener {
	
	/** the shoplist */
	private ShopList list;
	
	ShopTabClickListener(ShopList list) {
		this.list = list;
	}

	@Override
	public final void onClick(final View v) {
		// Request cancellen
		list.connectionService.resetHomeOffset();
		list.connectionService.resetRequestCount();
		list.connectionService.resetNoMorePages(false);

		// Task abbrechen:
		list.interruptScrolling(0);
		list.loading = false;
		
		// Only the new-shops tab turns the activation date back on, so switching it off here keeps
		// it from carrying over into any other tab.
		list.adapter.setShowActivationDate(false);
		
		switch (v.getId()) {
		case R.id.alle_shops:
			list.shops.clear();
			list.newShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.topShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.allShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
			list.categoriesButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.testShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			// The currentListName strings are compared by other list code, such as the item click
			// and page loaders, so they must stay exactly alle, kategorien, highlights, neu and
			// testshops.
			list.currentListName = "alle";
			list.loadAllShops();
			break;
		case R.id.shop_kategorien:
			list.shops.clear();
			list.newShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.topShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.allShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.categoriesButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
			list.testShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.currentListName = "kategorien";
			list.loadCategories();
			break;
		case R.id.top_shops:
			list.shops.clear();
			list.newShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.topShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
			list.allShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.categoriesButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.testShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.currentListName = "highlights";
			list.loadHighlights();
			break;
		case R.id.neue_shops:
			// Turned on here, after the general reset above switched it off for every tab.
			list.adapter.setShowActivationDate(true);
			list.shops.clear();
			list.newShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
			list.topShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.allShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.categoriesButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.testShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.currentListName = "neu";
			list.loadNewShops();
			break;
		case R.id.shop_testshops:
			list.shops.clear();
			list.newShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.topShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.allShopsButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.categoriesButton.setBackgroundResource(R.drawable.background_transparent_border1);
			list.testShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
			list.currentListName = "testshops";
			list.loadTestShops();
			break;
		}
	}
}
