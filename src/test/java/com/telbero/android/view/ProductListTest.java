package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.telbero.android.AppDriver;
import com.telbero.android.model.AttributeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		home = AppDriver.next(Robolectric.buildActivity(StartupPage.class).setup().get(), MainPageUnregistered.class);
	}

	private ProductList open(String categoryNumber) {
		return open("1", categoryNumber);
	}

	private ProductList open(String shopNumber, String categoryNumber) {
		home.jumpToCategory(shopNumber, categoryNumber);
		ProductList list = AppDriver.next(home, ProductList.class);
		AppDriver.waitFor("category loaded", () -> list.listView.getAdapter() != null);
		return list;
	}

	@Test
	public void categoryListsItsSubCategoriesAndProducts() {
		ProductList list = open("GUIT");
		assertEquals(2, list.listAdapter.categories.size());
		assertEquals(2, list.listAdapter.products.size());
		assertEquals("Stratos electric guitar", ((AttributeMap) list.listAdapter.products.get(0)).getString("name"));
	}

	@Test
	public void choosingCheapestFirstReloadsTheCategorySortedByPrice() {
		ProductList list = open("GUIT");
		list.sortSpinner.setSelection(0);
		AppDriver.waitFor("sorted reload", () -> "price_asc".equals(list.sortType) && list.listAdapter.products.size() == 2
				&& "Folk acoustic guitar".equals(((AttributeMap) list.listAdapter.products.get(0)).getString("name")));
	}

	/** Taps the row that the list shows at the given position. */
	private static void tap(ListView lv, int position) {
		AppDriver.waitFor("row " + position + " shown", () -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	@Test
	public void tappingACategoryOpensItsListAndTappingAProductItsDetails() {
		ProductList list = open("GUIT");
		tap(list.listView, 0);
		ProductList electric = AppDriver.next(list, ProductList.class);
		assertEquals("GUIT-E", electric.getIntent().getStringExtra("category_number"));
		AppDriver.waitFor("sub-category loaded", () -> electric.listView.getAdapter() != null);
		assertEquals("Stratos electric guitar", ((AttributeMap) electric.listAdapter.products.get(0)).getString("name"));

		tap(list.listView, 2);
		ProductDetailsPage details = AppDriver.next(list, ProductDetailsPage.class);
		assertEquals("100", details.getIntent().getStringExtra("id"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		ProductList list = open("2", "POCKET");
		assertEquals(30, list.listAdapter.products.size());
		list.listView.setSelection(29);
		AppDriver.waitFor("second page", () -> list.listAdapter.products.size() == 40);
		assertEquals("Pocket classic no. 40", ((AttributeMap) list.listAdapter.products.get(39)).getString("name"));
	}
}
