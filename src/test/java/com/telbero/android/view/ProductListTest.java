package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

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
		home.jumpToCategory("1", categoryNumber);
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
}
