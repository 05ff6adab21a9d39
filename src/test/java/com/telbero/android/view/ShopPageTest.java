package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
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
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		return AppDriver.next(startup, MainPageUnregistered.class);
	}

	@Test
	public void shopPageShowsTheShopsHighlights() {
		MainPageUnregistered main = openMain();
		main.openShop(1, 1);
		ShopPage page = AppDriver.next(main, ShopPage.class);
		AppDriver.waitFor("highlights", () -> page.pageLifecycle.getCount() > 0);
		assertEquals(4, page.pageLifecycle.getCount());
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 0; i < 4; i++) {
			names.add(page.pageLifecycle.getItem(i).getString("name").toString());
		}
		assertTrue(names.contains("Stratos electric guitar"));
		assertTrue(names.contains("Clip-on tuner"));
	}

	@Test
	public void aStartMenuRowOpensItsCategory() {
		ShopList list = ShopListTest.openShopList();
		ShopListTest.shown(list, 2);
		list.findViewById(R.id.alle_shops).performClick();
		ShopListTest.shown(list, 2).performItemClick(null, 0, 0);
		ShopPage page = AppDriver.next(list, ShopPage.class);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.tableLayout);
		AppDriver.waitFor("start menu rows", () -> rows.getChildCount() == 4);
		View guitars = rows.getChildAt(0);
		assertEquals("Guitars", ((TextView) guitars.findViewById(R.id.name)).getText().toString());
		guitars.performClick();
		ProductList products = AppDriver.next(page, ProductList.class);
		AppDriver.waitFor("category loaded", () -> products.listView.getAdapter() != null);
		assertEquals("GUIT", products.getIntent().getStringExtra("category_number"));
		assertEquals(2, products.listAdapter.products.size());
	}

	@Test
	public void unknownShopShowsTheLoadError() {
		MainPageUnregistered main = openMain();
		main.openShop(99, 99);
		ShopPage page = AppDriver.next(main, ShopPage.class);
		AppDriver.waitFor("the error", () -> page.errorMessage != null && page.errorMessage.length() > 0);
		assertEquals(page.getString(com.telbero.android.app12535.R.string.shop_couldNotLoadShopdata), page.errorMessage.toString());
		assertEquals(0, page.pageLifecycle.getCount());
	}
}
