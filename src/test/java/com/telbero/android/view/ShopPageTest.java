/*
 * Tests for a shop's page: its highlights, its start menu rows, a coupon row and the error for an
 * unknown shop. The static helpers start the app, enter a shop and open a category. The product,
 * favourite, marketplace and rating tests reuse them, so changes to these paths affect those tests
 * too.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Starts the app; the main page is where the marketplace opens its shops. */
	static MainPageUnregistered openMain() {
		// setup() runs the startup page through its lifecycle until it is resumed, and the main
		// page is the activity it opens next.
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		return AppDriver.next(startup, MainPageUnregistered.class);
	}

	/** Starts the app, lists all shops and taps the shop's row (0: Sound Corner, 1: Paper Lane). */
	static ShopPage openShop(int row) {
		ShopList list = ShopListTest.openShopList();
		ShopListTest.shown(list, 2);
		list.findViewById(R.id.alle_shops).performClick();
		// No row view is passed, only the position, which picks the shop.
		ShopListTest.shown(list, 2).performItemClick(null, row, 0);
		ShopPage page = AppDriver.next(list, ShopPage.class);
		// The shop page loads its data asynchronously, so callers get it only once shopData is
		// set.
		AppDriver.waitFor("shop entered", () -> page.shopData != null);
		return page;
	}

	/** Taps the shop's start menu row at the given position and waits for its category's list. */
	static ProductList openCategory(ShopPage page, int row) {
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.tableLayout);
		// Start menu rows are added after loading, so the helper waits until the requested row
		// exists before tapping it.
		AppDriver.waitFor("start menu rows", () -> rows.getChildCount() > row);
		rows.getChildAt(row).performClick();
		ProductList products = AppDriver.next(page, ProductList.class);
		AppDriver.waitFor("category loaded", () -> products.listView.getAdapter() != null);
		return products;
	}

	@Test
	public void shopPageShowsTheShopsHighlights() {
		ShopPage page = openShop(0);
		AppDriver.waitFor("highlights", () -> page.pageLifecycle.getCount() > 0);
		assertEquals(4, page.pageLifecycle.getCount());
		// The names go into a set because the highlights' order is not checked.
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 0; i < 4; i++) {
			names.add(page.pageLifecycle.getItem(i).getString("name").toString());
		}
		assertTrue(names.contains("Stratos electric guitar"));
		assertTrue(names.contains("Clip-on tuner"));
	}

	@Test
	public void aStartMenuRowOpensItsCategory() {
		ShopPage page = openShop(0);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.tableLayout);
		AppDriver.waitFor("start menu rows", () -> rows.getChildCount() == 4);
		assertEquals("Guitars", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
		ProductList products = openCategory(page, 0);
		assertEquals("GUIT", products.getIntent().getStringExtra("category_number"));
		assertEquals(2, products.listAdapter.products.size());
	}

	@Test
	public void aStartMenuCouponLinkRedeemsTheCouponInTheShop() {
		CartPageTest.mainWithCart(200);
		ShopPage page = openShop(1);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.tableLayout);
		AppDriver.waitFor("start menu rows", () -> rows.getChildCount() > 1);
		// the coupon row comes right before the legal information
		View coupon = rows.getChildAt(rows.getChildCount() - 2);
		assertEquals("5 EUR off", ((TextView) coupon.findViewById(R.id.name)).getText().toString());
		coupon.performClick();
		// The accepted-coupon text in the page's dialog message is the sign that redeeming
		// succeeded.
		AppDriver.waitFor("coupon accepted", () -> page.getString(R.string.couponAccepted).equals(page.dialogMessage.toString()));
		// The shop page stays open after redeeming.
		assertFalse(page.isFinishing());
	}

	@Test
	public void unknownShopShowsTheLoadError() {
		// a scanned QR code with a short link to a shop that the server does not know
		ShopPage page = AppDriver.next(BarcodePageTest.scan("http://shortlink.example/5/99", "QR_CODE"), ShopPage.class);
		AppDriver.waitFor("the error", () -> page.errorMessage != null && page.errorMessage.length() > 0);
		assertEquals(page.getString(com.telbero.android.app12535.R.string.shop_couldNotLoadShopdata), page.errorMessage.toString());
		// After the load error the page shows no highlights.
		assertEquals(0, page.pageLifecycle.getCount());
	}
}
