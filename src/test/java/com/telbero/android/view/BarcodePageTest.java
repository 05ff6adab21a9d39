package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodePageTest {

	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		// the device has a camera, so the scanner page starts the scanner
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		home = AppDriver.next(Robolectric.buildActivity(StartupPage.class).setup().get(), MainPageUnregistered.class);
	}

	private static String firstName(BarcodePage page) {
		return ((AttributeMap) page.adapter.products.get(0)).getString("name");
	}

	@Test
	public void textSearchListsTheMatchingItems() {
		home.openSearch("guitar");
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		AppDriver.waitFor("search result", () -> page.adapter.products.size() > 0);
		assertEquals(3, page.adapter.products.size());
	}

	@Test
	public void textSearchWithoutMatchesSaysSoAndOffersANewSearch() {
		home.openSearch("harmonica");
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		AppDriver.waitFor("empty result", () -> page.newSearchButton.getVisibility() == View.VISIBLE);
		assertEquals(0, page.adapter.products.size());
		assertTrue(RatingPageTest.texts(page.findViewById(R.id.product_listview)).contains(page.getString(R.string.search_no_products_found)));
	}

	@Test
	public void scannedBarcodeFindsTheItem() {
		home.openBarcodeSearchType("barcode");
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		page.showScan(null);
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertNotNull(scan);
		// what CaptureActivity hands back for a scanned EAN-13
		Intent data = new Intent().putExtra("SCAN_RESULT", "9783161484100").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, data);
		AppDriver.waitFor("barcode result", () -> page.adapter.products.size() > 0);
		assertEquals("The Quiet Harbour", firstName(page));
	}

	@Test
	public void aPriceRangeDraggedOnTheBarKeepsTheItemsInsideIt() {
		shadowOf(home).clickMenuItem(R.id.menuSearchActionBar);
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		((EditText) page.findViewById(R.id.searchText)).setText("guitar");
		page.findViewById(R.id.ButtonSearch).performClick();
		AppDriver.waitFor("search result", () -> page.adapter.products.size() == 3);
		page.findViewById(R.id.setRange).performClick();
		View bar = ((ViewGroup) page.findViewById(R.id.rangebar)).getChildAt(0);
		AppDriver.waitFor("range bar shown", () -> bar.getWidth() > 0);
		// drags the upper end from 349 EUR to 85 % of the bar, about 250 EUR
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.85f, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 0.85f, 5, 0));
		AppDriver.waitFor("items within the range", () -> page.adapter.products.size() == 2);
		for (Object item : page.adapter.products) {
			assertFalse("Stratos electric guitar".equals(((AttributeMap) item).getString("name")));
		}
		assertTrue(page.rangeButton.getText().toString().startsWith("7,00"));
	}

	@Test
	public void aScannedShopLinkOpensItsPage() {
		((GridView) home.findViewById(R.id.main_menu_grid)).performItemClick(null, 1, 0);
		BarcodePage page = AppDriver.next(home, BarcodePage.class);
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertNotNull(scan);
		// what CaptureActivity hands back for a QR code holding a short link to the Stratos guitar
		Intent data = new Intent().putExtra("SCAN_RESULT", "http://shortlink.example/7/1/EG-100").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, data);
		ProductDetailsPage details = AppDriver.next(page, ProductDetailsPage.class);
		TextView header = (TextView) details.findViewById(R.id.productHeader);
		AppDriver.waitFor("item loaded", () -> "Stratos electric guitar".equals(header.getText().toString()));
	}
}
