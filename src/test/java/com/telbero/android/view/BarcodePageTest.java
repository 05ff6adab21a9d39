/*
 * Exercises the search page reached from the main page's second grid entry: a typed text search, a
 * camera scan whose result comes back as the scanner's reply intent, and the price range bar that
 * filters results. The helpers search and scan bring the page to a result and are also used by
 * other tests. Results arrive after the page is shown, so every check first waits on the page's
 * adapter, range button or dialogs.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.AttributeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodePageTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Taps the main page's scan entry (a text search without a camera), types the text and taps search. */
	static BarcodePage search(MainPageUnregistered home, String text) {
		((GridView) home.findViewById(R.id.main_menu_grid)).performItemClick(null, 1, 0);
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		((EditText) page.findViewById(R.id.searchText)).setText(text);
		page.findViewById(R.id.ButtonSearch).performClick();
		return page;
	}

	/** Starts the app on a device with a camera, taps the main page's scan entry and hands back what the scanner read. */
	static BarcodePage scan(String contents, String format) {
		// The camera feature is declared before the grid is tapped, since with a camera the page
		// starts the scanner instead of offering the text search.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainPageUnregistered home = ShopPageTest.openMain();
		((GridView) home.findViewById(R.id.main_menu_grid)).performItemClick(null, 1, 0);
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		// No scanner runs; the test reads the intent the page tried to start and answers it
		// itself.
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The reply carries the scanned text and its format under the extra names the scanner
		// uses, so the page handles it like a real scan.
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
		return page;
	}

	private static String firstName(BarcodePage page) {
		// Reads the first row of the adapter's product list, so callers must wait until results
		// are in.
		return ((AttributeMap) page.adapter.products.get(0)).getString("name");
	}

	@Test
	public void textSearchListsTheMatchingItems() {
		BarcodePage page = search(ShopPageTest.openMain(), "guitar");
		// The wait ends at the first non-empty list; the count of three is asserted after that.
		AppDriver.waitFor("search result", () -> page.adapter.products.size() > 0);
		assertEquals(3, page.adapter.products.size());
	}

	@Test
	public void textSearchWithoutMatchesSaysSoAndOffersANewSearch() {
		BarcodePage page = search(ShopPageTest.openMain(), "harmonica");
		// The empty result is recognised by both the visible new-search button and the no-products
		// text in the list, so the zero count is checked only once the page has finished.
		AppDriver.waitFor("empty result", () -> page.newSearchButton.getVisibility() == View.VISIBLE
				&& RatingPageTest.texts(page.findViewById(R.id.product_listview)).contains(page.getString(R.string.search_no_products_found)));
		assertEquals(0, page.adapter.products.size());
	}

	@Test
	public void scannedBarcodeFindsTheItem() {
		// what CaptureActivity hands back for a scanned EAN-13
		BarcodePage page = scan("9783161484100", "EAN_13");
		AppDriver.waitFor("barcode result", () -> page.adapter.products.size() > 0);
		assertEquals("The Quiet Harbour", firstName(page));
	}

	@Test
	public void aPriceRangeDraggedOnTheBarKeepsTheItemsInsideIt() {
		BarcodePage page = search(ShopPageTest.openMain(), "guitar");
		AppDriver.waitFor("search result", () -> page.adapter.products.size() == 3);
		page.findViewById(R.id.setRange).performClick();
		View bar = ((ViewGroup) page.findViewById(R.id.rangebar)).getChildAt(0);
		// The bar's width is zero until layout has run, and every touch coordinate below is a
		// fraction of that width.
		AppDriver.waitFor("range bar shown", () -> bar.getWidth() > 0);
		// drags the upper end from 349 EUR to 85 % of the bar, about 250 EUR
		long now = SystemClock.uptimeMillis();
		// The press starts one pixel inside the right edge so it lands on the upper end; the move
		// and release at 85 % of the width drag that end to the left.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.85f, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 0.85f, 5, 0));
		// Moving the upper end to about 250 EUR drops the one guitar priced above it, leaving two
		// of the three results, and the loop checks the dropped one is the Stratos.
		AppDriver.waitFor("items within the range", () -> page.adapter.products.size() == 2);
		for (Object item : page.adapter.products) {
			assertFalse("Stratos electric guitar".equals(((AttributeMap) item).getString("name")));
		}
		// The range button's text starts with the lower bound, 7,00, formatted with a comma
		// decimal; the drag leaves that end unchanged.
		assertTrue(page.rangeButton.getText().toString().startsWith("7,00"));
	}

	@Test
	public void thePriceRangeAfterAScanStartsAtTheFoundItemsPrice() {
		BarcodePage page = scan("9783161484100", "EAN_13");
		// The wait also requires the range button to be enabled, since the range dialog is opened
		// by clicking it next.
		AppDriver.waitFor("barcode result", () -> page.adapter.products.size() > 0 && page.rangeButton.isEnabled());
		page.findViewById(R.id.setRange).performClick();
		// the item costs 12,99 EUR: the bar spans its whole euros, the upper end raised by one
		String lowest = ((TextView) page.findViewById(R.id.smallestPrice)).getText().toString();
		String highest = ((TextView) page.findViewById(R.id.highestPrice)).getText().toString();
		// With a single item at 12,99, the lower end is its whole euros, 12,00, and the upper end
		// 12 plus one, 13,00, so the bar still has a nonzero span.
		assertTrue(lowest + " - " + highest, lowest.startsWith("12,00") && highest.startsWith("13,00"));
	}

	@Test
	public void aScannedLinkThatIsNoValidAddressIsReportedAsNotSupported() {
		// what CaptureActivity hands back for a QR code holding a link with a '|', which no URI allows
		BarcodePage page = scan("http://shop.example/sale?colours=red|blue", "QR_CODE");
		// Dialog id 0 is the page's error alert; the wait needs it both created and showing.
		AppDriver.waitFor("error message", () -> shadowOf(page).getDialogById(0) != null && shadowOf(page).getDialogById(0).isShowing());
		assertEquals(page.getString(R.string.qr_codeNotSupported), shadowOf((AlertDialog) shadowOf(page).getDialogById(0)).getMessage().toString());
		// The search progress dialog may never have been created, so null counts as not showing.
		assertTrue("no searching spinner left", page.progressDialog == null || !page.progressDialog.isShowing());
	}

	@Test
	public void aScannedShopLinkOpensItsPage() {
		// what CaptureActivity hands back for a QR code holding a short link to the Stratos guitar
		BarcodePage page = scan("http://shortlink.example/7/1/EG-100", "QR_CODE");
		// The test expects a shop short link to open ProductDetailsPage directly instead of a
		// result list.
		ProductDetailsPage details = AppDriver.next(page, ProductDetailsPage.class);
		TextView header = (TextView) details.findViewById(R.id.productHeader);
		// The header fills in only after the item loads, so the test waits for the name instead of
		// asserting at once.
		AppDriver.waitFor("item loaded", () -> "Stratos electric guitar".equals(header.getText().toString()));
	}
}
