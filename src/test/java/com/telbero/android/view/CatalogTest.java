/*
 * Follows the catalog flow from the main page's third grid entry: the list of highlighted
 * catalogs, the paged catalog view, and the product markers on its first page. markerFrame finds
 * that first page among the pager's children by the position tag on its image. The test then taps
 * a marker to open its product menu and checks which product page the menu's button starts.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.view.catalogView.CatalogPageEXPERIMENTAL;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void catalogListShowsTheCatalogsAndAPagesMarkerLeadsToItsProduct() {
		MainPageUnregistered main = ShopPageTest.openMain();
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 2, 0);
		CatalogList list = AppDriver.next(main, CatalogList.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The adapter fills after the catalogs load, so the wait is for its count to reach the one
		// highlighted catalog.
		AppDriver.waitFor("highlighted catalogs", () -> lv.getAdapter().getCount() == 1);
		assertEquals("Summer catalogue", ((Map) lv.getAdapter().getItem(0)).get("name"));
		lv.performItemClick(null, 0, 0);
		CatalogPageEXPERIMENTAL pages = AppDriver.next(list, CatalogPageEXPERIMENTAL.class);
		AppDriver.waitFor("pages", () -> pages.catalog != null && pages.catalog.getPages().size() > 0);
		assertEquals(3, pages.catalog.getPages().size());
		ViewGroup pager = (ViewGroup) pages.findViewById(R.id.pager);
		// The pager's children need not be in page order and the markers come after the page data,
		// so the wait needs page 0's frame and both of its markers.
		AppDriver.waitFor("page 1's markers", () -> markerFrame(pager) != null && markerFrame(pager).getChildCount() == 2);
		ViewGroup frame = markerFrame(pager);
		View image = ((View) frame.getParent()).findViewById(R.id.image);
		// the markers sit inside the page (fractions of its size), a tap on one opens its product menu
		Rect marker = new Rect();
		frame.getChildAt(0).getHitRect(marker);
		// The marker's hit rectangle must lie within the frame, which holds when markers are
		// placed as fractions of the page's size.
		assertTrue(marker.toShortString(), new Rect(0, 0, frame.getWidth(), frame.getHeight()).contains(marker));
		long now = SystemClock.uptimeMillis();
		// The touch goes to the page image at the marker's centre, shifted by the frame's offset
		// into the coordinates of the image's parent.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				frame.getLeft() + marker.centerX(), frame.getTop() + marker.centerY(), 0));
		// The tap adds one view after the two markers, the product menu, so the frame holds two
		// plus one, three children.
		assertEquals(3, frame.getChildCount());
		Button product = (Button) ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
		product.performClick();
		Intent opened = shadowOf(pages).getNextStartedActivity();
		assertEquals(ProductDetailsPage.class.getName(), opened.getComponent().getClassName());
		// Which product the tapped marker belongs to is not fixed, so both ids, 100 and 110, are
		// accepted, and the button's label must match the id.
		assertTrue(opened.getStringExtra("id").equals("100") || opened.getStringExtra("id").equals("110"));
		assertEquals(opened.getStringExtra("id").equals("100") ? "Stratos electric guitar" : "Folk acoustic guitar",
				product.getText().toString());
	}

	/** The layout of the catalog's first page, once its data arrived. */
	private static ViewGroup markerFrame(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are told apart by the position tag on their image; calling equals on
			// Integer.valueOf(0) also copes with a missing tag, which reads as null.
			if (Integer.valueOf(0).equals(pager.getChildAt(i).findViewById(R.id.image).getTag(R.id.position))) {
				return (ViewGroup) pager.getChildAt(i).findViewById(R.id.item_marker_frame);
			}
		}
		// Null means page 0 is not among the pager's children yet; callers keep waiting until it
		// is.
		return null;
	}
}
