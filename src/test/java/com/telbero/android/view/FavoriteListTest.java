/*
 * Tests, under Robolectric, that a favourite set on an item's details page shows up in that shop's
 * favourite list. The test reaches the item through a shop search, taps the favourite toggle and
 * waits until the toggle's label turns into the remove label. It then opens the favourite list
 * from the page's menu and counts the item rows.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void aFavouriteAddedOnTheDetailsPageShowsInTheFavouriteList() {
		// the favourite list is a shop's: its menu entry shows once a shop that has one was entered
		ProductDetailsPage details = ProductDetailsTest.searchInShop("strings");
		TextView button = (TextView) details.findViewById(R.id.text_view_favorite_list_button);
		details.findViewById(R.id.buttonModifyFavoritelist).performClick();
		// The label switching to the remove text is the only sign the test waits on that the
		// favourite was stored, so the menu is not opened before that.
		AppDriver.waitFor("favourite added", () -> button.getText().toString().equals(details.getString(R.string.favorite_remove)));

		AppDriver.menu(details, R.id.menuFavoriteList);
		FavoriteList favourites = AppDriver.next(details, FavoriteList.class);
		ListView list = (ListView) favourites.findViewById(R.id.itemsList);
		// The adapter is set and filled after the list page opens, so the test polls for it rather
		// than reading it at once.
		AppDriver.waitFor("favourites listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// When a ListView has header or footer views, its adapter's count includes them, so they
		// are subtracted to leave only item rows, which must be exactly one.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
