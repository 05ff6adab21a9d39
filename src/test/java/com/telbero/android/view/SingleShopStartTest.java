/*
 * Starts the app through StartupPage in the single-shop build and checks that it goes straight to
 * the shop page of the build's own shop, loads that shop's highlights, and closes the startup
 * page.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The single-shop build on a phone (run against target/resources-single.ap_). */
@RunWith(RobolectricTestRunner.class)
public class SingleShopStartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void appStartOpensTheShopPageOfTheBuildsShop() {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		ShopPage shop = AppDriver.next(startup, ShopPage.class);
		// The shop shown must be the one whose id the build carries in its integer resource
		// shopId.
		assertEquals(shop.getResources().getInteger(R.integer.shopId), shop.getShopId());
		// shop 1's highlights, as the marketplace build's shop page shows them
		AppDriver.waitFor("the shop's highlights", () -> shop.pageLifecycle.getCount() > 0);
		// The wait above only ensures that some highlights arrived, so the exact count of 4 is
		// checked once loading has begun.
		assertEquals(4, shop.pageLifecycle.getCount());
		assertTrue(startup.isFinishing());
	}
}
