/*
 * Tests for a category's list page: its sub-categories and items, re-sorting, tapping rows and
 * loading the next page on scroll. Each test opens a shop and a category of its start menu through
 * ShopPageTest's helpers, then works on the page's adapter and ListView. The open and tap helpers
 * are private to this file.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.telbero.android.AppDriver;
import com.telbero.android.model.AttributeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Opens the shop of the given row of all shops and taps its start menu's category row ((0, 0): Sound Corner's
	 * Guitars, (1, 2): Paper Lane's Pocket classics). */
	private static ProductList open(int shopRow, int categoryRow) {
		return ShopPageTest.openCategory(ShopPageTest.openShop(shopRow), categoryRow);
	}

	@Test
	public void categoryListsItsSubCategoriesAndProducts() {
		ProductList list = open(0, 0);
		// Sound Corner's Guitars holds two sub-categories and two items.
		assertEquals(2, list.listAdapter.categories.size());
		assertEquals(2, list.listAdapter.products.size());
		assertEquals("Stratos electric guitar", ((AttributeMap) list.listAdapter.products.get(0)).getString("name"));
	}

	@Test
	public void choosingCheapestFirstReloadsTheCategorySortedByPrice() {
		ProductList list = open(0, 0);
		// Spinner entry 0 is cheapest first. It sets sortType to "price_asc" and reloads the
		// category, so the wait checks both the new order and the count.
		list.sortSpinner.setSelection(0);
		AppDriver.waitFor("sorted reload", () -> "price_asc".equals(list.sortType) && list.listAdapter.products.size() == 2
				&& "Folk acoustic guitar".equals(((AttributeMap) list.listAdapter.products.get(0)).getString("name")));
	}

	/** Taps the row that the list shows at the given position. */
	private static void tap(ListView lv, int position) {
		// ListView children exist only for visible rows, so a row's child index is its position
		// minus the first visible position. Example: position 2 with row 0 first visible is child
		// 2.
		AppDriver.waitFor("row " + position + " shown", () -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	@Test
	public void tappingACategoryOpensItsListAndTappingAProductItsDetails() {
		ProductList list = open(0, 0);
		// Rows 0 and 1 are the two sub-categories, so row 0 opens a sub-category list.
		tap(list.listView, 0);
		ProductList electric = AppDriver.next(list, ProductList.class);
		assertEquals("GUIT-E", electric.getIntent().getStringExtra("category_number"));
		AppDriver.waitFor("sub-category loaded", () -> electric.listView.getAdapter() != null);
		assertEquals("Stratos electric guitar", ((AttributeMap) electric.listAdapter.products.get(0)).getString("name"));

		// Row 2 is the first item after the two sub-categories, and it opens the details page for
		// item "100".
		tap(list.listView, 2);
		ProductDetailsPage details = AppDriver.next(list, ProductDetailsPage.class);
		assertEquals("100", details.getIntent().getStringExtra("id"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		ProductList list = open(1, 2);
		// The first page of Pocket classics holds 30 items.
		assertEquals(30, list.listAdapter.products.size());
		// Selecting the last loaded row, 29, brings the end of the list into view and makes the
		// page load more.
		list.listView.setSelection(29);
		// The second page adds 10 items, so 40 in all.
		AppDriver.waitFor("second page", () -> list.listAdapter.products.size() == 40);
		assertEquals("Pocket classic no. 40", ((AttributeMap) list.listAdapter.products.get(39)).getString("name"));
	}
}
