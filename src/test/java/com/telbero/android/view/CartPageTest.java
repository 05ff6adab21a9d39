/*
 * Tests the cart page against the stub server. Items go into the device's cart through the main
 * page's connection service, the cart is opened from the main grid, and the tests read what its
 * rows show. shown flattens a view tree into its visible texts, each followed by "|", and most
 * assertions match against that string, while sum reads one shop row's sum or the cart total. The
 * tests cover sums and VAT, quantity edits and removal, coupons typed or scanned in the cart and
 * typed on the main page, a guest's delivery country, and an express payment through a web page
 * that ends on the thank-you page and the orders list.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CartPageTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Starts the app, puts the given items into the device's cart and opens the cart. */
	static CartPage openCart(int... itemIds) {
		// The expected row count equals the number of ids because rows are per shop and each id
		// used here comes from a different shop; openCart(120, 200) waits for two rows.
		return openCart(mainWithCart(itemIds), itemIds.length);
	}

	/** Taps the main page's cart entry and waits for the cart's rows. */
	static CartPage openCart(MainPageUnregistered main, int rows) {
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 4, 0);
		CartPage cart = AppDriver.next(main, CartPage.class);
		LinearLayout list = (LinearLayout) cart.findViewById(R.id.linearList);
		// Rows arrive only after the server answers, so the wait polls the looper; with rows 0 the
		// condition can hold at once.
		AppDriver.waitFor("cart rows", () -> list.getChildCount() == rows);
		return cart;
	}

	/** Starts the app and puts the given items into the device's cart. */
	static MainPageUnregistered mainWithCart(int... itemIds) {
		MainPageUnregistered main = ShopPageTest.openMain();
		AppDriver.waitFor("service", () -> main.connectionService != null);
		for (int id : itemIds) {
			Map<String, Object> line = new HashMap<String, Object>();
			line.put("item_id", String.valueOf(id));
			line.put("quantity", "1");
			ArrayList<Object> items = new ArrayList<Object>();
			items.add(line);
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("items", items);
			// optInt falls back to -1, so a reply without an error key fails the assertion instead
			// of passing as 0; each item goes in its own request with quantity "1".
			assertEquals(0, main.connectionService.addCartItems(request).optInt("error", -1));
		}
		return main;
	}

	/** All texts that a view tree shows, in order. */
	static String shown(View view) {
		// A hidden view contributes nothing, and neither do any of its children, so GONE or
		// INVISIBLE messages never match.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().replace('\u00a0', ' ') + "|";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/** The sum that a shop's cart row shows, or the total when row is null. */
	static String sum(CartPage cart, View row) {
		// A null row selects the total's view instead of a shop row's sum view.
		TextView text = (TextView) (row == null ? cart.findViewById(R.id.totalPriceText) : row.findViewById(R.id.textShopSum));
		return text.getText().toString().replace('\u00a0', ' ').trim();
	}

	/**
	 * getChildAt returns null for an index past the last row, which the Austria wait relies on.
	 */
	static View row(CartPage cart, int index) {
		return ((LinearLayout) cart.findViewById(R.id.linearList)).getChildAt(index);
	}

	@Test
	public void cartShowsEachShopsCartWithItsSumAndTheTotal() {
		CartPage cart = openCart(120, 200);
		assertTrue(shown(row(cart, 0)), shown(row(cart, 0)).contains("Sound Corner|"));
		assertTrue(shown(row(cart, 0)).contains("Guitar strings, set of 6|"));
		// 7,99 of strings and 4,90 of standard shipping
		assertEquals("12,89 €", sum(cart, row(cart, 0)));
		assertTrue(shown(row(cart, 1)).contains("The Quiet Harbour|"));
		assertEquals("15,99 €", sum(cart, row(cart, 1)));
		// The total is the two shop sums: 12,89 + 15,99 = 28,88.
		assertEquals("28,88 €", sum(cart, null));
		assertEquals("incl. 19 % VAT", ((TextView) cart.findViewById(R.id.taxesText)).getText().toString());
		// the item's picture comes through the shop's image generator, scaled to the row's 70 pixels
		ImageView picture = (ImageView) row(cart, 0).findViewById(R.id.icon);
		AppDriver.waitFor("item picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 70);
	}

	@Test
	public void aQuantityChangeAndARemovalUpdateTheCart() {
		CartPage cart = openCart(120, 200);
		AppDriver.menu(cart, R.id.menuEditActionBar);
		row(cart, 0).findViewById(R.id.incrementQuantityButton).performClick();
		cart.findViewById(R.id.saveChangesButton).performClick();
		// One more set of strings doubles the item: 2 × 7,99 + 4,90 = 20,88.
		AppDriver.waitFor("new shop sum", () -> sum(cart, row(cart, 0)).equals("20,88 €"));
		// New total: 20,88 + 15,99 = 36,87.
		assertEquals("36,87 €", sum(cart, null));

		AppDriver.menu(cart, R.id.menuEditActionBar);
		row(cart, 1).findViewById(R.id.deleteButton).performClick();
		// The removal goes through a confirmation dialog, whose OK button is tapped next.
		AppDriver.waitFor("delete dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		LinearLayout list = (LinearLayout) cart.findViewById(R.id.linearList);
		AppDriver.waitFor("one shop left", () -> list.getChildCount() == 1);
		assertTrue(shown(row(cart, 0)).contains("Sound Corner|"));
	}

	@Test
	public void aKnownCouponAppliesAndAnUnknownOneIsRefused() {
		CartPage cart = openCart(120);
		cart.findViewById(R.id.addCouponButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.coupon_textfield)).setText("NOSUCHCODE");
		dialog.findViewById(R.id.coupon_add_button).performClick();
		AppDriver.waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("Server Error 404", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// The coupon dialog is still held in dialog, so its field is reused for the second code
		// once the error alert is dismissed.
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) dialog.findViewById(R.id.coupon_textfield)).setText("SUMMER10");
		dialog.findViewById(R.id.coupon_add_button).performClick();
		AppDriver.waitFor("coupon row", () -> shown(row(cart, 0)).contains("10 % off"));
		assertFalse(dialog.isShowing());
		// 10 % off 7,99 is 0,80, rounded to the cent
		assertEquals("12,09 €", sum(cart, row(cart, 0)));
	}

	@Test
	public void aScannedCouponQrCodeAddsTheCoupon() {
		CartPage cart = openCart(120);
		cart.findViewById(R.id.addCouponButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.coupon_scan_button).performClick();
		// No scanner runs here; the started intent is kept so that receiveResult can hand it back
		// with the result and the cart can match it to its request.
		Intent scan = shadowOf(cart).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// what the scanner hands back for the coupon's QR code
		Intent data = new Intent().putExtra("SCAN_RESULT", "coupon-summer10").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(cart).receiveResult(scan, Activity.RESULT_OK, data);
		AppDriver.waitFor("coupon row", () -> shown(row(cart, 0)).contains("10 % off"));
		assertEquals("12,09 €", sum(cart, row(cart, 0)));
	}

	/** What a browser gets for the URL, and the target of its link with the given text. */
	private static String follow(String url, String linkText) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// The pattern takes an href immediately followed by the link text as the anchor's
			// content; group 1 is the target, and the body is decoded as UTF-8.
			java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]*)\">" + linkText + "<")
					.matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(linkText, link.find());
			return link.group(1);
		}
	}

	@Test
	public void payPalExpressFromTheCartEndsOnTheThankYouPageAndTheOrderIsListed() throws Exception {
		CartPage cart = openCart(110);
		View paypal = cart.findViewById(R.id.paypalExpressButtonContainer);
		assertEquals(View.VISIBLE, paypal.getVisibility());
		paypal.performClick();
		ChannelPage page = AppDriver.next(cart, ChannelPage.class);
		WebView web = ContentPagesTest.findWebView(page.getWindow().getDecorView());
		AppDriver.waitFor("PayPal's page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// the buyer pays on PayPal's page, whose last link leads back into the app
		String back = follow(follow(shadowOf(web).getLastLoadedUrl(), "Pay now"), "Back to the shop");
		// The back URL is handed to the page's WebViewClient as a navigation would be, and the
		// thank-you page then appears through loadDataWithBaseURL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
		AppDriver.waitFor("thank-you page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Thank you for your order"));
		// no view or menu entry opens MadeOrdersPage (nothing calls jumpToMadeOrders): it opens as that method opens it
		page.jumpToMadeOrders();
		MadeOrdersPage orders = AppDriver.next(page, MadeOrdersPage.class);
		AppDriver.waitFor("orders", () -> orders.orderList != null);
		assertTrue(shown(orders.findViewById(R.id.madeOrdersContainer)).contains("199,00 €|"));
	}

	/** Taps a page's country field and the country dialog's row with the given name. */
	static void chooseCountry(View field, String name) {
		field.performClick();
		ViewGroup countries = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.deliveryCountryWrapper);
		// Each row is cast to TextView and every row whose text equals name is tapped; when none
		// matches nothing is tapped and the caller's assertions catch it.
		for (int i = 0; i < countries.getChildCount(); i++) {
			if (((TextView) countries.getChildAt(i)).getText().toString().equals(name)) {
				countries.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void aGuestsDeliveryCountryReloadsTheCartAndAShopThatDoesNotDeliverThereSaysSo() {
		CartPage cart = openCart(120, 200);
		TextView country = (TextView) cart.findViewById(R.id.country_not_registered_text);
		assertEquals("Delivery country: Germany", country.getText().toString());
		// The reload is detected by a new row object at index 1, since the shop's texts need not
		// change for Austria.
		View before = row(cart, 1);
		chooseCountry(country, "Austria");
		assertEquals("Delivery country: Austria", country.getText().toString());
		AppDriver.waitFor("cart reloaded for Austria", () -> row(cart, 1) != null && row(cart, 1) != before);
		assertFalse(shown(row(cart, 1)).contains(cart.getString(R.string.cart_wrong_delivery_country)));

		// Paper Lane delivers to Germany and Austria only
		chooseCountry(country, "Switzerland");
		assertEquals("Delivery country: Switzerland", country.getText().toString());
		AppDriver.waitFor("Paper Lane's refusal", () -> shown(row(cart, 1)).contains(cart.getString(R.string.cart_wrong_delivery_country)));
		assertTrue(shown(row(cart, 1)).contains("The Quiet Harbour|"));
		assertFalse(shown(row(cart, 0)).contains(cart.getString(R.string.cart_wrong_delivery_country)));
		assertEquals(View.GONE, cart.findViewById(R.id.bottom_control_bar).getVisibility());
	}

	@Test
	public void mainPageCouponEntryRedeemsAKnownCodeAndRefusesAnUnknownOne() {
		MainPageUnregistered main = mainWithCart(120);
		((GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 3, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.coupon_textfield)).setText("NOSUCHCODE");
		dialog.findViewById(R.id.coupon_add_button).performClick();
		// The main page shows the server's message as the alert's message, while the cart page
		// shows the unknown code as a "Server Error 404" title.
		AppDriver.waitFor("the server's refusal", () -> "This coupon code is unknown.".equals(alert()));
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) dialog.findViewById(R.id.coupon_textfield)).setText("SUMMER10");
		dialog.findViewById(R.id.coupon_add_button).performClick();
		AppDriver.waitFor("the coupon accepted", () -> main.getString(R.string.couponAccepted).equals(alert()));
		assertFalse(dialog.isShowing());
	}

	/** The message of the alert dialog shown last. */
	static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing, closed or non-alert dialog gives null, so the callers' "text".equals(alert())
		// conditions simply stay false until the alert shows.
		return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}
}
