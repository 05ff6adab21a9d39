package com.telbero.android.view.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.slidingmenu.lib.SlidingMenu;
import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.UserContact;
import com.telbero.android.view.CatalogList;
import com.telbero.android.view.ChannelPage;
import com.telbero.android.view.FavoriteList;
import com.telbero.android.view.ProductList;
import com.telbero.android.view.ShopPage;
import com.telbero.android.view.ShopTermsPage;
import com.telbero.android.view.StartupPage;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.ThxForYourOrderPage;
import com.telbero.android.view.dialog.LoginDialog;
import com.telbero.android.view.tablet.account.AccountTabsFragment;
import com.telbero.android.view.tablet.account.AppVersionFragment;
import com.telbero.android.view.tablet.account.CartFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SingleShopTabletTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@After
	public void tearDown() {
		// the login flag is static: the next test starts logged out, as a new device does
		TelberoActivity.setLoggedIn(false);
	}

	@Test
	public void tabletStartShowsTheSideMenuAndHomeTogglesIt() {
		TabletFragmentsContainer page = startTablet();
		assertTrue(TelberoActivity.isTabletMode());
		SlidingMenu menu = page.slidingMenu;
		// the page's content lies above the side menu
		assertTrue(menu.getParent() == page.findViewById(android.R.id.content));
		assertTrue(menu.findViewById(R.id.fragment_content) != null);
		// logged out, the name line shows the shop's name, stored by the start
		TextView name = (TextView) page.findViewById(R.id.tablet_menu_user_name);
		assertEquals("Sound Corner", name.getText().toString());
		assertFalse(menu.isMenuShowing());

		View above = (View) page.findViewById(R.id.fragment_content).getParent();
		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(menu.isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the content has slid aside and shows the menu behind it
		assertTrue(above.getTranslationX() > 0);
		assertEquals(View.VISIBLE, ((View) page.mainMenuView.getParent()).getVisibility());

		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertFalse(menu.isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, above.getTranslationX(), 0f);
	}

	@Test
	public void sideMenuEntriesOpenTheirPages() {
		TabletFragmentsContainer page = startTablet();
		// (cart, account and registration: the tests below reach them through the menu)
		tapMenu(page, "Version");
		AppDriver.waitFor("version page", () -> page.isAppInitialized() instanceof AppVersionFragment);
		tapMenu(page, "Login");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		tapMenu(page, "Order history");
		AppDriver.next(page, ChannelPage.class);
		tapMenu(page, "Imprint");
		AppDriver.next(page, ShopTermsPage.class);
		tapMenu(page, "Terms and conditions");
		assertEquals("agb", AppDriver.next(page, ShopTermsPage.class).getIntent().getStringExtra("textToShow"));
		tapMenu(page, "Sound Corner");
		AppDriver.next(page, ShopPage.class);
		tapMenu(page, "Catalogues");
		AppDriver.next(page, CatalogList.class);
		tapMenu(page, "Favorite list");
		AppDriver.next(page, FavoriteList.class);
	}

	@Test
	public void categoryEntryOpensTheCategorysProductList() {
		TabletFragmentsContainer page = startTablet();
		tapMenu(page, "Accessories");
		ProductList list = AppDriver.next(page, ProductList.class);
		AppDriver.waitFor("the category's products", () -> list.listAdapter != null && list.listAdapter.products.size() == 2);
		assertEquals("Guitar strings, set of 6", ((AttributeMap) list.listAdapter.products.get(0)).getString("name"));
	}

	@Test
	public void tabletCartShowsTheServersCart() throws Exception {
		TabletFragmentsContainer page = startTablet();
		LinearLayout rows = openCartWithStrings(page);
		assertTrue(page.isAppInitialized() instanceof CartFragment);
		TextView name = (TextView) rows.findViewById(R.id.text_view_item_name);
		assertEquals("Guitar strings, set of 6", name.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_checkout).getVisibility());
		// 2 x 7.99 is below the standard parcel's free limit: its 4.90 are charged
		assertTrue(((TextView) page.findViewById(R.id.additional_costs_shipping_value)).getText().toString().matches("4[,.]90.*"));
	}

	@Test
	public void tabletRegistrationRegistersAndShowsTheInvoiceStep() {
		TabletFragmentsContainer page = startTablet();
		tapMenu(page, "Register");
		TabletRegistrationPage reg = AppDriver.next(page, TabletRegistrationPage.class);
		String mail = "tablet" + System.nanoTime() + "@example.com";
		fillRegistration(reg, mail);
		reg.findViewById(R.id.register_registrationNext).performClick();

		// the server registered the user: the page is logged in and shows its address as the invoice address
		AppDriver.waitFor("invoice address step", () -> reg.step == 2);
		assertTrue(reg.isLoggedIn());
		assertEquals("Tina Tablet", ((TextView) reg.findViewById(R.id.register_invoiceName)).getText().toString());
		assertEquals(mail, reg.getSharedPreferences("telbero", 0).getString("username", ""));
	}

	@Test
	public void tabletCartRedeemsACouponAndRefusesAnUnknownOne() throws Exception {
		TabletFragmentsContainer page = startTablet();
		LinearLayout rows = openCartWithStrings(page);

		enterCoupon(page, "NOPE");
		AppDriver.waitFor("refusal", () -> "This coupon code is unknown.".equals(page.errorMessage));
		AppDriver.waitFor("cart shown again", () -> rows.getVisibility() == View.VISIBLE);
		assertEquals(null, findRow(rows, "coupon"));

		enterCoupon(page, "SUMMER10");
		AppDriver.waitFor("coupon row", () -> findRow(rows, "coupon") != null);
		View coupon = findRow(rows, "coupon");
		assertEquals(page.getString(R.string.coupon_code) + ": SUMMER10",
				((TextView) ((ViewGroup) coupon.findViewById(R.id.item_properties_wrapper)).getChildAt(0)).getText().toString());
		// the deduction: 10 % of 2 x 7.99, rounded to the cent as the server reckons it
		assertTrue(((TextView) coupon.findViewById(R.id.text_view_item_price_total)).getText().toString().matches("-1[,.]60.*"));
	}

	@Test
	public void tabletCartQuantityChangeReachesTheServer() throws Exception {
		TabletFragmentsContainer page = startTablet();
		LinearLayout rows = openCartWithStrings(page);
		View row = findRow(rows, "product");
		// a long press shows the quantity buttons
		row.performLongClick();
		View increment = row.findViewById(R.id.button_increment_item_quantity);
		assertEquals(View.VISIBLE, increment.getVisibility());
		increment.performClick();
		assertEquals("3", ((TextView) row.findViewById(R.id.text_view_item_count)).getText().toString());

		// after the pause the change is sent and the cart comes back with the new amount
		TextView amount = (TextView) page.findViewById(R.id.order_amount_value);
		AppDriver.waitFor("new amount", () -> amount.getText().toString().matches("23[,.]97.*"));
		assertEquals(3, page.connectionService.getCart(null, "EUR").getCartItemsById().values().stream()
				.mapToInt(item -> ((OrderSummary) item).getInt("quantity")).sum());
	}

	@Test
	public void tabletCartQuantityChangesOnTwoRowsBothReachTheServer() throws Exception {
		TabletFragmentsContainer page = startTablet();
		addToCart(page, "110", "1");
		LinearLayout rows = openCartWithStrings(page);
		// one more of each row, the second tap within the pause after the first
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if ("product".equals(String.valueOf(row.getTag()))) {
				row.performLongClick();
				row.findViewById(R.id.button_increment_item_quantity).performClick();
			}
		}
		// 1 + 2 became 2 + 3
		AppDriver.waitFor("both changes on the server", () -> page.connectionService.getCart(null, "EUR").getCartItemsById().values()
				.stream().mapToInt(item -> ((OrderSummary) item).getInt("quantity")).sum() == 5);
	}

	@Test
	public void tabletCartRowShowsEachChosenOptionOnce() throws Exception {
		TabletFragmentsContainer page = startTablet();
		// (the device's cart on the server holds items of any shop) a cookbook, hardcover, in a gift box
		LinearLayout rows = openCartWith(page, "210", "1", "32", "42");
		ViewGroup properties = (ViewGroup) findRow(rows, "product").findViewById(R.id.item_properties_wrapper);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < properties.getChildCount(); i++) {
			shown.append(((TextView) properties.getChildAt(i)).getText()).append('|');
		}
		String text = shown.toString();
		assertEquals(text, 1, text.split("Binding: Hardcover", -1).length - 1);
		assertEquals(text, 1, text.split("Gift wrap: Gift box", -1).length - 1);
	}

	@Test
	public void tabletCartRowStrikesTheOldPriceOfAReducedItem() throws Exception {
		TabletFragmentsContainer page = startTablet();
		// the red Stratos, reduced from 399,00 €, with a gig bag
		LinearLayout rows = openCartWith(page, "101", "1", "11");
		CharSequence oldPrice = ((TextView) findRow(rows, "product").findViewById(R.id.text_view_item_old_price)).getText();
		assertEquals("399,00 €", oldPrice.toString().replace('\u00a0', ' '));
		assertEquals(1, ((Spanned) oldPrice).getSpans(0, oldPrice.length(), StrikethroughSpan.class).length);
	}

	private static void enterCoupon(TabletFragmentsContainer page, String code) {
		page.findViewById(R.id.text_view_add_coupon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.coupon_textfield)).setText(code);
		dialog.findViewById(R.id.coupon_add_button).performClick();
	}

	/** the cart row of the given type ("product", "coupon") */
	private static View findRow(LinearLayout rows, String type) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (type.equals(String.valueOf(rows.getChildAt(i).getTag()))) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void loginFromTheTabletCartShowsTheUserInTheSideMenu() throws Exception {
		TabletFragmentsContainer page = startTablet();
		String mail = "lena" + System.nanoTime() + "@example.com";
		register(page, "Lena", mail);
		addToCart(page, "120", "1");
		tapMenu(page, "Cart");
		View checkout = waitForView(page, R.id.button_checkout);
		AppDriver.waitFor("cart loaded", () -> checkout.getVisibility() == View.VISIBLE);
		// logged out, the checkout asks for the login first
		checkout.performClick();
		logIn(mail);

		TextView menuName = (TextView) page.findViewById(R.id.tablet_menu_user_name);
		AppDriver.waitFor("user in the side menu", () -> "Lena Tablet".equals(menuName.getText().toString()));
		assertTrue(page.isLoggedIn());
	}

	/** lets Android's own TabHost run, as on a device: Robolectric's shadow of it builds no tab pages */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	@Test
	@Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
	public void accountLinkShowsTheAccountTabsOfTheLoggedInUser() throws Exception {
		TabletFragmentsContainer page = startTablet();
		String mail = registerAndLogIn(page, "Anna");

		tapMenu(page, "Account");
		AppDriver.waitFor("account tabs", () -> page.isAppInitialized() instanceof AccountTabsFragment);
		TabHost tabs = (TabHost) page.findViewById(R.id.my_account_navigation);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// the settings tab shows the account's mail address
		assertTrue(((TextView) page.findViewById(R.id.mailAddress)).getText().toString().contains(mail));

		// the recent orders tab asks the server: a new account has none
		tabs.setCurrentTab(1);
		AppDriver.waitFor("orders answer", () -> page.findViewById(R.id.no_open_orders_textview) != null);
		assertEquals(page.getString(R.string.no_open_orders_string),
				((TextView) page.findViewById(R.id.no_open_orders_textview)).getText().toString());
	}

	@Test
	@Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
	public void accountSettingsTabShowsThePaymentMethodChosenOnItsPaymentPage() throws Exception {
		TabletFragmentsContainer page = startTablet();
		registerAndLogIn(page, "Sina");
		View box = openSettingsTab(page);
		// the user's default payment method as the server holds it; a tap opens the page that manages them
		AppDriver.waitFor("payment method", () -> hasText(box, "Prepayment"));
		box.performClick();
		TabletPaymentPage payment = AppDriver.next(page, TabletPaymentPage.class);
		ViewGroup list = (ViewGroup) waitForView(payment, R.id.paymentManagementBox);
		AppDriver.waitFor("payment methods", () -> hasText(list, "Invoice"));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (hasText(list.getChildAt(i), "Invoice")) {
				list.getChildAt(i).findViewById(R.id.settingsBoxLieferadresse).performClick();
			}
		}
		AppDriver.waitFor("payment chosen", () -> payment.isFinishing());
		// back on the tab (request 22), it shows the new default
		shadowOf(page).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), null);
		AppDriver.waitFor("invoice shown", () -> hasText(box, "Invoice") && !hasText(box, "Prepayment"));
	}

	@Test
	@Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
	public void accountSettingsTabStoresThePushToggle() throws Exception {
		TabletFragmentsContainer page = startTablet();
		registerAndLogIn(page, "Pia");
		openSettingsTab(page);
		ToggleButton push = (ToggleButton) page.findViewById(R.id.settingsPushServiceButton);
		assertFalse(push.isChecked());
		push.performClick();
		AppDriver.waitFor("push stored", () -> page.getSharedPreferences("telbero", 0).getBoolean("usePush", false));
		// the tab made again shows it on
		tapMenu(page, "Version");
		AppDriver.waitFor("version page", () -> page.isAppInitialized() instanceof AppVersionFragment);
		openSettingsTab(page);
		assertTrue(((ToggleButton) page.findViewById(R.id.settingsPushServiceButton)).isChecked());
	}

	/** the side menu's account entry, then its fourth tab, the settings: its payment box */
	private static View openSettingsTab(TabletFragmentsContainer page) {
		tapMenu(page, "Account");
		AppDriver.waitFor("account tabs", () -> page.isAppInitialized() instanceof AccountTabsFragment);
		((TabHost) page.findViewById(R.id.my_account_navigation)).getTabWidget().getChildTabViewAt(3).performClick();
		return waitForView(page, R.id.settingsBoxZahlungsarten);
	}

	@Test
	public void tabletCheckoutPlacesTheOrderOfTheCart() throws Exception {
		TabletFragmentsContainer page = startTablet();
		registerAndLogIn(page, "Otto");
		addToCart(page, "120", "2");
		TabletCashpointCheckout cashpoint = openCheckout(page);
		View buy = cashpoint.findViewById(R.id.checkoutpage_buy);
		// the user's default address and payment method (prepayment) are shown, and the shipping
		// costs of 15.98 below the free limit
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertTrue(((TextView) cashpoint.findViewById(R.id.checkoutBill_VersandkostenCosts)).getText().toString().matches("4[,.]90.*"));
		buy.performClick();
		AppDriver.waitFor("order placed", () -> cashpoint.isFinishing());
		// the checkout hands the thank-you page to the tablet page, which shows it
		shadowOf(page).receiveResult(new Intent(page, TabletCashpointCheckout.class),
				shadowOf(cashpoint).getResultCode(), shadowOf(cashpoint).getResultIntent());
		AppDriver.next(page, ThxForYourOrderPage.class);
		// the server holds the order
		assertEquals(1, page.connectionService.getRecentOrders().countOpen() + page.connectionService.getRecentOrders().countPaid());
	}

	@Test
	public void checkoutOfACartEmptiedMeanwhileShowsNoRows() throws Exception {
		TabletFragmentsContainer page = startTablet();
		registerAndLogIn(page, "Emil");
		addToCart(page, "120", "1");
		tapMenu(page, "Cart");
		View checkout = waitForView(page, R.id.button_checkout);
		AppDriver.waitFor("cart loaded", () -> checkout.getVisibility() == View.VISIBLE);
		// meanwhile the cart is emptied on the server, as from another device
		for (Object id : page.connectionService.getCart(null, "EUR").getCartItemsById().keySet()) {
			assertEquals(0, page.connectionService.deleteCartItem(id.toString()).getInt("error"));
		}
		checkout.performClick();
		TabletCashpointCheckout cashpoint = AppDriver.next(page, TabletCashpointCheckout.class);
		AppDriver.waitFor("checkout data", () -> cashpoint.order != null);
		assertEquals(0, ((ViewGroup) cashpoint.findViewById(R.id.checkout_Cart)).getChildCount());
	}

	@Test
	public void checkoutPaymentBoxOpensTheTabletPaymentPage() throws Exception {
		TabletFragmentsContainer page = startTablet();
		registerAndLogIn(page, "Paula");
		addToCart(page, "110", "1");
		TabletCashpointCheckout cashpoint = openCheckout(page);
		cashpoint.findViewById(R.id.zahlungsart_box).performClick();

		TabletPaymentPage payment = AppDriver.next(cashpoint, TabletPaymentPage.class);
		// the user's payment methods from the server, prepayment and invoice among them
		View root = payment.findViewById(android.R.id.content);
		AppDriver.waitFor("payment methods", () -> hasText(root, "Invoice") && hasText(root, "Prepayment"));
	}

	/** two sets of strings in the cart, then the cart from the side menu: its rows */
	private static LinearLayout openCartWithStrings(TabletFragmentsContainer page) throws Exception {
		return openCartWith(page, "120", "2");
	}

	/** the item, with the given option values chosen, in the cart, then the cart from the side menu: its rows */
	private static LinearLayout openCartWith(TabletFragmentsContainer page, String itemId, String quantity, String... optionValueIds) throws Exception {
		addToCart(page, itemId, quantity, optionValueIds);
		tapMenu(page, "Cart");
		LinearLayout rows = (LinearLayout) waitForView(page, R.id.linear_layout_scroll_view_content);
		AppDriver.waitFor("cart rows", () -> rows.getChildCount() > 0);
		return rows;
	}

	/** the cart from the side menu, then its checkout */
	private static TabletCashpointCheckout openCheckout(TabletFragmentsContainer page) {
		tapMenu(page, "Cart");
		View checkout = waitForView(page, R.id.button_checkout);
		AppDriver.waitFor("cart loaded", () -> checkout.getVisibility() == View.VISIBLE);
		checkout.performClick();
		TabletCashpointCheckout cashpoint = AppDriver.next(page, TabletCashpointCheckout.class);
		AppDriver.waitFor("checkout data", () -> cashpoint.order != null);
		return cashpoint;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** registers a new user on the server as the registration does, and logs in from the side menu's login entry */
	private static String registerAndLogIn(TabletFragmentsContainer page, String firstName) throws Exception {
		String mail = firstName.toLowerCase() + System.nanoTime() + "@example.com";
		register(page, firstName, mail);
		tapMenu(page, "Login");
		logIn(mail);
		AppDriver.waitFor("logged in", () -> page.isLoggedIn());
		return mail;
	}

	/** logs in with the login dialog that shows, as a registered user */
	private static void logIn(String mail) {
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog);
		login.findViewById(R.id.button_registeredAlready).performClick();
		((TextView) login.findViewById(R.id.LoginEmail)).setText(mail);
		((TextView) login.findViewById(R.id.LoginPassword)).setText("secret1");
		login.findViewById(R.id.LoginSend).performClick();
	}

	private static void register(TelberoActivityTablet page, String firstName, String mail) throws Exception {
		UserContact contact = new UserContact();
		String[][] fields = {{"first_name", firstName}, {"surname", "Tablet"}, {"street", "Example Street 2"},
				{"zipcode", "10115"}, {"city", "Berlin"}, {"country_id", "de"}, {"phone", "030123456"},
				{"email", mail}, {"gender", "1"}, {"password", "secret1"}};
		for (String[] field : fields) {
			contact.setValue(field[0], field[1]);
		}
		assertEquals(0, page.connectionService.registerUser(contact).getInt("error"));
	}

	/** puts an item, with the given option values chosen, into the device's cart on the server the way the product page adds it */
	private static void addToCart(TelberoActivityTablet page, String itemId, String quantity, String... optionValueIds) throws Exception {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("quantity", quantity);
		item.put("shop_id", "1");
		item.put("item_id", itemId);
		if (optionValueIds.length > 0) {
			item.put("options", new ArrayList<Object>(Arrays.asList(optionValueIds)));
		}
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("items", new ArrayList<Object>(Arrays.asList(item)));
		assertEquals(0, page.connectionService.addCartItems(request).getInt("error"));
	}

	@Test
	public void tabletRegistrationRefusesAMailAddressInUse() throws Exception {
		TabletFragmentsContainer page = startTablet();
		String mail = "taken" + System.nanoTime() + "@example.com";
		register(page, "Theo", mail);
		tapMenu(page, "Register");
		TabletRegistrationPage reg = AppDriver.next(page, TabletRegistrationPage.class);
		fillRegistration(reg, mail);
		reg.findViewById(R.id.register_registrationNext).performClick();

		AppDriver.waitFor("refusal", () -> reg.errorMessage != null && reg.errorMessage.contains(reg.getString(R.string.user_addressAlreadyUsed)));
		assertEquals(1, reg.step);
	}

	private static void fillRegistration(TabletRegistrationPage reg, String mail) {
		String[] values = {"Tina", "Tablet", "Example Street 1", "10115", "Berlin", "030123456", mail, "secret1"};
		int[] ids = {R.id.registration_firstname, R.id.registration_surname, R.id.registration_street, R.id.registration_zipcode,
				R.id.registration_city, R.id.registration_phone_number, R.id.registration_email, R.id.registration_password};
		for (int i = 0; i < ids.length; i++) {
			((TextView) reg.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** starts the app as the device does: StartupPage opens the single-shop build's tablet main page */
	private static TabletFragmentsContainer startTablet() {
		StartupPage startup = Robolectric.buildActivity(StartupPage.class).setup().get();
		return AppDriver.next(startup, TabletFragmentsContainer.class);
	}

	/** taps the side menu's entry with the given title, as the user does */
	private static void tapMenu(TelberoActivityTablet page, String title) {
		ListView list = (ListView) page.mainMenuView.findViewById(R.id.tablet_menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// (an entry's title may be followed by its counter)
			if (String.valueOf(list.getAdapter().getItem(i)).startsWith(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	private static View waitForView(Activity page, int id) {
		AppDriver.waitFor("view " + id, () -> page.findViewById(id) != null);
		return page.findViewById(id);
	}
}
