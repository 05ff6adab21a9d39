/*
 * Tests for the item details page: what it shows, adding an item to the cart, choosing variants
 * and options, entering free text, zooming pictures and playing videos. Each test starts from the
 * main page opened in setUp. It reaches an item through the static search helpers, which end in
 * first. Those helpers, and choose, are also used by the favourite and rating tests. Cart checks
 * read the cart back through the page's connectionService for market "DE" in currency "EUR", the
 * same pair used in every such call here.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.view.dialog.ImageZoomDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

	/**
	 * Main page opened fresh for each test; the search helper starts its search from here.
	 */
	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		home = ShopPageTest.openMain();
	}

	@Test
	public void detailsShowTheItemAndAddToCartPutsItInTheServersCart() {
		ProductDetailsPage page = search(home, "strings");
		assertEquals("Guitar strings, set of 6", ((TextView) page.findViewById(R.id.productHeader)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.price_value)).getText().toString().contains("7,99"));
		page.findViewById(R.id.button_add_to_cart).performClick();
		// Adding to the cart runs asynchronously, so the test polls until the cart holds exactly
		// one line. Until then the cart may still be null.
		AppDriver.waitFor("cart updated", () -> {
			ShoppingCart cart = page.connectionService.getCart("DE", "EUR");
			return cart != null && cart.getCartItemsById().size() == 1;
		});
		// The cart was just checked to hold one line, so the iterator's first value is that line.
		OrderSummary line = (OrderSummary) page.connectionService.getCart("DE", "EUR").getCartItemsById().values().iterator().next();
		assertEquals("120", line.getString("shop_item_id"));
	}

	@Test
	public void aSoldOutItemIsRefusedWithTheServersReason() {
		ProductDetailsPage page = search(home, "tuner");
		page.findViewById(R.id.button_add_to_cart).performClick();
		// The refusal text comes from the server's reply and is kept in errorMessage.
		AppDriver.waitFor("refusal", () -> "Clip-on tuner is sold out.".equals(page.errorMessage));
		// After the refusal the cart must exist but hold no line.
		assertTrue(page.connectionService.getCart("DE", "EUR").getCartItemsById().isEmpty());
	}

	/** Searches from the main page's scan entry and taps the first item found. */
	static ProductDetailsPage search(MainPageUnregistered home, String text) {
		return first(BarcodePageTest.search(home, text));
	}

	/** Enters Sound Corner, searches with its search field and taps the first item found. */
	static ProductDetailsPage searchInShop(String text) {
		ShopPage shop = ShopPageTest.openShop(0);
		shop.searchText.setText(text);
		shop.findViewById(R.id.searchButton).performClick();
		// Searching from the shop leads to the same results page as the scan entry, so both
		// helpers end in first.
		return first(AppDriver.next(shop, BarcodePage.class));
	}

	/** Taps the first item that the search page found. */
	static ProductDetailsPage first(BarcodePage results) {
		ListView lv = results.productListView;
		// Waits for at least two child views, so that child 1, tapped next as position 1, exists.
		AppDriver.waitFor("search result shown", () -> results.adapter.products.size() > 0 && lv.getChildCount() > 1);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		ProductDetailsPage page = AppDriver.next(results, ProductDetailsPage.class);
		// The page is usable only once the item, its variants and the header text have all loaded.
		// Tests that follow read or tap all three.
		AppDriver.waitFor("item loaded", () -> page.selectedItem != null && page.productVariants != null
				&& ((TextView) page.findViewById(R.id.productHeader)).getText().length() > 0);
		return page;
	}

	/** Taps the choice whose text starts with the given one in the option dialog that shows. */
	static void choose(String text) {
		// The option dialog lists its choices inside the first child of the choice wrapper. The
		// latest dialog is the one the preceding tap opened.
		ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dataChoiceWrapper)).getChildAt(0);
		for (int i = 0; i < choices.getChildCount(); i++) {
			// Matching on the start of the text lets a test name a choice without whatever else
			// its label shows.
			if (((TextView) choices.getChildAt(i)).getText().toString().startsWith(text)) {
				choices.getChildAt(i).performClick();
				return;
			}
		}
		// An unmatched choice fails the test, instead of letting it go on with the default option.
		throw new AssertionError("no choice " + text);
	}

	private static String shown(ProductDetailsPage page, int id) {
		// Prices may contain non-breaking spaces, which are turned into plain spaces so expected
		// strings such as "359,00 €" can be written normally.
		return ((TextView) page.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	@Test
	public void aVariantWithAnOptionGoesIntoTheCartAtItsPrice() {
		ProductDetailsPage page = search(home, "stratos");
		String information = RatingPageTest.texts(page.findViewById(R.id.productPropertiesWrapper));
		// The collected text is the failure message, so a failing run shows what was displayed.
		// Raw keys starting with "attribute_" must not appear, only their values such as "Alder".
		assertTrue(information, information.contains("Alder") && !information.contains("attribute_"));
		page.itemValuesView.getChildAt(0).performClick();
		choose("Blue");
		// The order number changing to the blue variant's is the sign that the variant switch has
		// finished.
		AppDriver.waitFor("the blue variant", () -> "EG-100-B".equals(shown(page, R.id.order_number_text)));
		assertEquals("359,00 €", shown(page, R.id.priceReduced_value));
		page.itemValuesView.getChildAt(1).performClick();
		choose("Hard case");
		// The hard case raises the reduced price from 359,00 € to 408,00 €, so the option adds
		// 49,00 €.
		assertEquals("408,00 €", shown(page, R.id.priceReduced_value));

		page.findViewById(R.id.button_add_to_cart).performClick();
		AppDriver.waitFor("cart updated", () -> {
			ShoppingCart cart = page.connectionService.getCart("DE", "EUR");
			return cart != null && cart.getCartItemsById().size() == 1;
		});
		OrderSummary line = (OrderSummary) page.connectionService.getCart("DE", "EUR").getCartItemsById().values().iterator().next();
		// The cart line refers to item 102, the chosen variant, not the item that was searched.
		assertEquals("102", line.getString("shop_item_id"));
		// The amount is 408,00 € written in cents, 408 × 100 = 40800.
		assertEquals("40800", line.getString("amount"));
	}

	@Test
	public void theOldPriceOfAReducedItemWithOptionsIsStruckThrough() {
		ProductDetailsPage page = search(home, "stratos");
		// The normal price, 399,00 €, stays shown next to the reduced 359,00 €.
		assertEquals("399,00 €", shown(page, R.id.price_value));
		CharSequence oldPrice = ((TextView) page.findViewById(R.id.price_value)).getText();
		// Exactly one strikethrough span across the whole text marks the old price as struck
		// through.
		assertTrue(oldPrice instanceof Spanned
				&& ((Spanned) oldPrice).getSpans(0, oldPrice.length(), StrikethroughSpan.class).length == 1);
	}

	@Test
	public void aFreeTextGoesWithTheItemIntoTheCart() {
		ProductDetailsPage page = search(home, "folk");
		page.itemValuesView.findViewById(R.id.editFieldContainer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputTextField)).setText("For Anna");
		// Confirming the dialog copies its text into the item's input field, which the next wait
		// checks.
		dialog.findViewById(R.id.okButton).performClick();
		TextView field = (TextView) page.itemValuesView.findViewById(R.id.inputText);
		AppDriver.waitFor("the text kept", () -> "For Anna".equals(field.getText().toString()));

		page.findViewById(R.id.button_add_to_cart).performClick();
		// The cart button is used only once the cart menu shows, which signals that adding has
		// finished.
		AppDriver.waitFor("cart menu", () -> page.isCartMenuVisible());
		page.findViewById(R.id.btnCart).performClick();
		CartPage cart = AppDriver.next(page, CartPage.class);
		AppDriver.waitFor("cart row", () -> ((ViewGroup) cart.findViewById(R.id.linearList)).getChildCount() == 1);
		String row = CartPageTest.shown(CartPageTest.row(cart, 0));
		// The cart row must show both the item and the free text, so the text travelled with the
		// item.
		assertTrue(row, row.contains("Folk acoustic guitar") && row.contains("For Anna"));
	}

	@Test
	public void tappingThePictureOpensTheZoomOnAllPictures() {
		ProductDetailsPage page = search(home, "folk");
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.imagePointsWrapper);
		// One dot per picture: this item has three.
		assertEquals(3, dots.getChildCount());
		View picture = page.findViewById(R.id.product_picture1);
		long now = SystemClock.uptimeMillis();
		// A press and a release 50 ms apart at the same point make up a tap on the picture.
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Running the main looper for 500 ms lets queued or delayed work from the tap happen, such
		// as opening the zoom dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageZoomDialog);
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom.isShowing());
		assertEquals(3, ((ViewGroup) zoom.findViewById(R.id.imagePointsWrapper)).getChildCount());
	}

	@Test
	public void anItemsVideoPlaysFromItsThumbnail() {
		// This test reaches the item through the shop's own search, unlike the others, which use
		// the main page's scan entry.
		ProductDetailsPage page = searchInShop("stratos");
		AppDriver.waitFor("video thumbnail", () -> page.findViewById(R.id.videoContainer).getVisibility() == View.VISIBLE);

		page.findViewById(R.id.videoContent).performClick();
		ShadowVideoView video = shadowOf((VideoView) page.findViewById(R.id.videoView));
		// The video is served by the local test server on port 8780.
		assertEquals("http://127.0.0.1:8780/video/stratos-demo.mp4", video.getVideoURIString());
		// Calling the prepared listener by hand simulates the player finishing loading. After that
		// the video must be started.
		video.getOnPreparedListener().onPrepared(null); // the player has loaded the video
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// A second tap on the thumbnail, while the video is playing, opens a full-screen player,
		// which must start playing as well.
		page.findViewById(R.id.videoContent).performClick();
		VideoViewActivity player = AppDriver.next(page, VideoViewActivity.class);
		AppDriver.waitFor("full-screen playback", () -> shadowOf(player.videoView).getCurrentVideoState() == ShadowVideoView.START);
	}
}
