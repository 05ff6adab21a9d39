/*
 * Robolectric tests of the shop list reached from the main page's grid. They cover its start list
 * of sectors, its all, new and top shop tabs, a sector's own list, and the error shown when a tab
 * cannot load. Three static helpers do the shared work: openShopList walks from StartupPage to the
 * list, shown waits for a given row count, and name reads a row's "name". ContentPagesTest
 * supplies the error-dialog check.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Starts the app and taps the main page's shops entry. */
	static ShopList openShopList() {
		// setup() runs the start page's lifecycle; the main page it hands over to is then taken
		// with AppDriver.next.
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		MainPageUnregistered main = AppDriver.next(startup, MainPageUnregistered.class);
		GridView grid = (GridView) main.findViewById(R.id.main_menu_grid);
		// Grid position 0 is the shops entry.
		grid.performItemClick(null, 0, 0);
		return AppDriver.next(main, ShopList.class);
	}

	static String name(ListView list, int position) {
		// The adapter's items are maps, and the shop's name is stored under "name".
		return (String) ((Map) list.getAdapter().getItem(position)).get("name");
	}

	static ListView shown(ShopList list, int count) {
		ListView lv = (ListView) list.findViewById(R.id.shopListView);
		// Both conditions must hold: an adapter is set and it has exactly count rows.
		AppDriver.waitFor(count + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	@Test
	public void allShopsListShowsTheServersShopsAndATapOpensThatShop() {
		ShopList list = openShopList();
		shown(list, 2);
		list.findViewById(R.id.alle_shops).performClick();
		ListView lv = shown(list, 2);
		assertEquals("Sound Corner", name(lv, 0));
		assertEquals("Paper Lane", name(lv, 1));
		lv.performItemClick(null, 1, 0);
		ShopPage page = AppDriver.next(list, ShopPage.class);
		// The second row is shop 2; the default of 0 makes a missing extra fail.
		assertEquals(2, page.getIntent().getIntExtra("shop_id", 0));
	}

	@Test
	public void startListShowsTheSectorsAndASectorShowsItsShops() {
		ShopList list = openShopList();
		ListView lv = shown(list, 2);
		assertEquals("Music", name(lv, 0));
		// Position 1 is the second sector, whose header then reads "Books".
		lv.performItemClick(null, 1, 0);
		ShopsByCategoryList sector = AppDriver.next(list, ShopsByCategoryList.class);
		ListView shops = (ListView) sector.findViewById(R.id.shopListView);
		// Waits for any row, then asserts exactly one, so a wrong count fails the assertion
		// instead of timing out.
		AppDriver.waitFor("the sector's shops", () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
		assertEquals(1, shops.getAdapter().getCount());
		assertEquals("Paper Lane", ((Map) shops.getAdapter().getItem(0)).get("name"));
		assertEquals("Books", ((TextView) sector.findViewById(R.id.header_textview)).getText().toString());
		shops.performItemClick(null, 0, 0);
		assertEquals(2, AppDriver.next(sector, ShopPage.class).getIntent().getIntExtra("shop_id", 0));
	}

	@Test
	public void newShopsTabListsOnlyNewShopsWithTheirActivationDate() {
		ShopList list = openShopList();
		shown(list, 2);
		list.findViewById(R.id.neue_shops).performClick();
		// The new shops tab shows one row, with its activation date in the "description" field.
		ListView lv = shown(list, 1);
		assertEquals("Paper Lane", name(lv, 0));
		assertEquals("2013-05-15", ((Map) lv.getAdapter().getItem(0)).get("description"));
		list.findViewById(R.id.top_shops).performClick();
		// The top shops tab shows two rows again, with each shop's text in "description".
		lv = shown(list, 2);
		assertEquals("Books for every shelf", ((Map) lv.getAdapter().getItem(1)).get("description"));
	}

	@Test
	public void aShopListThatCanNotBeLoadedClosesItsLoadingMessageAndShowsAnError() {
		ShopList list = openShopList();
		// The start list must finish loading before the server stops, so only the tab's own
		// request fails.
		shown(list, 2);
		// the connection is lost, then the tab of all shops, not loaded yet, is tapped
		AppDriver.stopServer();
		list.findViewById(R.id.alle_shops).performClick();
		AlertDialog error = ContentPagesTest.errorShownWithoutLoadingMessage(list);
		// The title is checked here; ContentPagesTest checks the message text of the same kind of
		// dialog.
		assertEquals(list.getString(R.string.fehler_aufgetreten), shadowOf(error).getTitle().toString());
	}
}
