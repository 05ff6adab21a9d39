/*
 * Tests that the settings page's marketplace button lists the markets and that tapping one makes
 * it the current market. The path runs from the main page to the settings page through the action
 * bar menu, then to the marketplace page. It checks Austria's row before the tap and both stored
 * market values after it.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void settingsMarketplaceButtonListsTheMarketsAndATapSwitchesToThatMarket() {
		MainPageUnregistered main = ShopPageTest.openMain();
		AppDriver.menu(main, R.id.menuSettingsActionBar);
		SettingsPage settings = AppDriver.next(main, SettingsPage.class);
		settings.findViewById(R.id.settingsMarketplaceButton).performClick();
		MarketplacesPage page = AppDriver.next(settings, MarketplacesPage.class);
		LinearLayout list = (LinearLayout) page.findViewById(R.id.linearList);
		// Two markets are expected, with Austria as the second row, index 1.
		assertEquals(2, list.getChildCount());
		View austria = list.getChildAt(1);
		assertEquals("\u00d6sterreich", ((TextView) austria.findViewById(R.id.name)).getText().toString());
		// The selected marker is hidden before the tap, so Austria is not yet the current market.
		assertEquals(View.INVISIBLE, austria.findViewById(R.id.adress_box_is_selected_imageview).getVisibility());
		austria.performClick();
		// Both values are upper-cased before comparing, so "at" and "AT" pass alike.
		assertEquals("AT", page.getCurrentMarketplace().toUpperCase());
		assertEquals("AT", page.getMarketProperty("id").toUpperCase());
	}
}
