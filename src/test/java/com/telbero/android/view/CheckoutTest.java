package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		// the login flag is static: each test starts logged out, as a new device does
		TelberoActivity.setLoggedIn(false);
	}

	private static void type(RegistrationPage page, int id, String text) {
		((EditText) page.findViewById(R.id.registration_main_layout).findViewById(id)).setText(text);
	}

	/** Taps the box of the list that shows the given text. */
	private static void choose(ViewGroup list, String text, int boxId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (CartPageTest.shown(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).findViewById(boxId).performClick();
			}
		}
	}

	/** Opens the cart from the main page and the registration from the login dialog of its checkout button. */
	private static RegistrationPage openRegistration(MainPageUnregistered main) {
		CartPage cart = CartPageTest.openCart(main, 1);
		cart.findViewById(R.id.CheckoutButton).performClick();
		AppDriver.waitFor("login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.telberoRegistrationTextView).performClick();
		return AppDriver.next(cart, RegistrationPage.class);
	}

	/** Opens the cart from the main page, registers from its checkout button and opens the checkout that the registration hands on. */
	private static CashpointCheckout registerFromTheCart(MainPageUnregistered main) {
		RegistrationPage registration = openRegistration(main);
		type(registration, R.id.registration_firstname, "Eva");
		type(registration, R.id.registration_surname, "Muster");
		type(registration, R.id.registration_street, "Music Road 5");
		// the city comes from the zip code's lookup in the delivery country that the app start set
		View zipcode = registration.findViewById(R.id.registration_main_layout).findViewById(R.id.registration_zipcode);
		zipcode.requestFocus();
		type(registration, R.id.registration_zipcode, "20095");
		registration.findViewById(R.id.registration_main_layout).findViewById(R.id.registration_phone_number).requestFocus();
		type(registration, R.id.registration_phone_number, "040123456");
		EditText city = (EditText) registration.findViewById(R.id.registration_main_layout).findViewById(R.id.registration_city);
		AppDriver.waitFor("city of the zip code", () -> city.getText().toString().equals("Hamburg"));
		type(registration, R.id.registration_email, "eva@example.org");
		return send(registration);
	}

	/** Sends the registration and opens the checkout that it hands on. */
	private static CashpointCheckout send(RegistrationPage registration) {
		registration.findViewById(R.id.send_registration).performClick();
		AppDriver.waitFor("registered", () -> registration.isFinishing());
		assertTrue(TelberoActivity.loggedIn);
		// the registration hands the checkout on, down the page stack (the cart finishes with it), to the main page, which
		// starts it; the test hands no results down the stack: the checkout starts from the intent handed on
		Intent next = shadowOf(registration).getResultIntent();
		assertEquals(15, shadowOf(registration).getResultCode());
		CashpointCheckout checkout = Robolectric.buildActivity(CashpointCheckout.class, next).setup().get();
		AppDriver.waitFor("checkout ready", () -> checkout.checkoutSession != null && checkout.findViewById(R.id.CheckoutButton).isEnabled());
		return checkout;
	}

	@Test
	public void registrationFromTheCartThenCheckoutPlacesTheOrder() {
		MainPageUnregistered main = CartPageTest.mainWithCart(110);
		CashpointCheckout registered = registerFromTheCart(main);
		String shown = CartPageTest.shown(registered.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Eva Muster|Music Road 5|20095 Hamburg|Germany|"));
		assertTrue(shown.contains("Folk acoustic guitar|"));
		// back from the checkout on the main page (the registration handed the checkout to it), its cart entry: the
		// cart's delivery country chooser now lists the delivery addresses
		registered.onBackPressed();
		CartPage cart = CartPageTest.openCart(main, 1);
		View country = cart.findViewById(R.id.choose_country_view_relative_layout);
		AppDriver.waitFor("delivery address in the cart", () -> country.getVisibility() == View.VISIBLE);
		country.performClick();
		Dialog countries = ShadowDialog.getLatestDialog();
		View addresses = countries.findViewById(R.id.deliveryCountryWrapper);
		AppDriver.waitFor("country chooser laid out", () -> addresses.getWidth() > 0);
		assertTrue(CartPageTest.shown(addresses).contains("Eva Muster"));
		countries.dismiss();

		// the cart's checkout button opens the checkout of the logged-in user
		cart.findViewById(R.id.CheckoutButton).performClick();
		CashpointCheckout checkout = AppDriver.next(cart, CashpointCheckout.class);
		AppDriver.waitFor("checkout ready", () -> checkout.checkoutSession != null && checkout.findViewById(R.id.CheckoutButton).isEnabled());

		// shipping: express in place of the free standard parcel
		checkout.findViewById(R.id.settingsBoxVersandarten).performClick();
		ShippingPage shipping = AppDriver.next(checkout, ShippingPage.class);
		AppDriver.waitFor("shipping methods", () -> shipping.invoiceListBox.getChildCount() > 2);
		choose(shipping.invoiceListBox, "Express", R.id.shippingBoxContainer);
		AppDriver.waitFor("shipping chosen", () -> shipping.isFinishing());
		assertNull("no error alert", shadowOf(shipping).getDialogById(0));
		shadowOf(checkout).receiveResult(shipping.getIntent(), shadowOf(shipping).getResultCode(), null);
		AppDriver.waitFor("checkout with express", () -> CartPageTest.shown(checkout.getWindow().getDecorView()).contains("Express:|12,90 €|"));
		assertTrue(CartPageTest.shown(checkout.getWindow().getDecorView()).contains("Payment method|Prepayment|Pay in advance by bank transfer.|"));

		// payment: invoice in place of the default prepayment
		checkout.findViewById(R.id.settingsBoxZahlungsarten).performClick();
		PaymentPage payment = AppDriver.next(checkout, PaymentPage.class);
		AppDriver.waitFor("payment methods", () -> payment.paymentListBox != null && CartPageTest.shown(payment.paymentListBox).contains("Invoice|"));
		choose(payment.paymentListBox, "Invoice|", R.id.settingsBoxLieferadresse);
		AppDriver.waitFor("payment chosen", () -> payment.isFinishing());
		shadowOf(checkout).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), null);
		AppDriver.waitFor("checkout with invoice", () -> CartPageTest.shown(checkout.getWindow().getDecorView()).contains("Payment method|Invoice|"));
		checkout.findViewById(R.id.CheckoutButton).performClick();
		AppDriver.waitFor("order placed", () -> checkout.isFinishing());
		// the cart page (request 13) starts the thank-you page that the checkout hands back
		Intent thxIntent = shadowOf(checkout).getResultIntent();
		assertEquals(ThxForYourOrderPage.class.getName(), thxIntent.getComponent().getClassName());
		shadowOf(cart).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(), thxIntent);
		ThxForYourOrderPage thx = AppDriver.next(cart, ThxForYourOrderPage.class);
		String html = shadowOf((WebView) thx.findViewById(R.id.thx_for_your_order_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Thank you for your order"));

		// no view or menu entry opens MadeOrdersPage (nothing calls jumpToMadeOrders): it opens as that method opens it
		thx.jumpToMadeOrders();
		MadeOrdersPage orders = AppDriver.next(thx, MadeOrdersPage.class);
		AppDriver.waitFor("orders", () -> orders.orderList != null);
		String listed = CartPageTest.shown(orders.findViewById(R.id.madeOrdersContainer));
		assertTrue(listed, listed.contains("Recipient: Eva Muster, Music Road 5, 20095 Hamburg|Not paid yet|211,90 €|"));

		// back on the main page, its cart entry shows the cart empty
		CartPage emptyCart = CartPageTest.openCart(main, 0);
		TextView header = (TextView) emptyCart.findViewById(R.id.my_cart_header);
		AppDriver.waitFor("empty cart", () -> header.getVisibility() == View.VISIBLE);
		assertEquals(emptyCart.getString(R.string.cart_noProductsInCart), header.getText().toString());
	}

	@Test
	public void theAlternativeAddressGetsItsOwnCountryAndTheInvoiceAddressKeepsItsOwn() {
		RegistrationPage registration = openRegistration(CartPageTest.mainWithCart(110));
		ViewGroup form = (ViewGroup) registration.findViewById(R.id.registration_main_layout);
		// the invoice address, the alternative address's checkbox row and the alternative address
		TextView invoiceCountry = (TextView) form.getChildAt(1).findViewById(R.id.registration_country);
		registration.findViewById(R.id.container_alternativeInvoiceAddress).performClick();
		TextView alternativeCountry = (TextView) form.getChildAt(3).findViewById(R.id.registration_country);
		AppDriver.waitFor("alternative address shown", () -> alternativeCountry.isShown());
		CartPageTest.chooseCountry(alternativeCountry, "Austria");
		assertEquals("Austria", alternativeCountry.getText().toString());
		assertEquals("Germany", invoiceCountry.getText().toString());
	}

	/** Types an address into an address block of the registration. */
	private static void address(View block, String firstName, String street, String zipcode, String city) {
		((EditText) block.findViewById(R.id.registration_firstname)).setText(firstName);
		((EditText) block.findViewById(R.id.registration_surname)).setText("Muster");
		((EditText) block.findViewById(R.id.registration_street)).setText(street);
		((EditText) block.findViewById(R.id.registration_zipcode)).setText(zipcode);
		((EditText) block.findViewById(R.id.registration_city)).setText(city);
	}

	@Test
	public void anAlternativeAddressInACountryWithoutStatesIsStoredWithoutTheStateOfTheInvoiceAddress() {
		RegistrationPage registration = openRegistration(CartPageTest.mainWithCart(110));
		ViewGroup form = (ViewGroup) registration.findViewById(R.id.registration_main_layout);
		View invoice = form.getChildAt(1);
		View alternative = form.getChildAt(3);
		registration.findViewById(R.id.container_alternativeInvoiceAddress).performClick();
		AppDriver.waitFor("alternative address shown", () -> alternative.isShown());
		CartPageTest.chooseCountry(alternative.findViewById(R.id.registration_country), "Austria");
		CartPageTest.chooseCountry(invoice.findViewById(R.id.registration_country), "Canada");
		Spinner state = (Spinner) invoice.findViewById(R.id.registration_state_spinner);
		AppDriver.waitFor("Canada's provinces", () -> state.isShown() && state.getCount() > 1);
		for (int i = 0; i < state.getCount(); i++) {
			if ("Ontario".equals(state.getItemAtPosition(i))) {
				state.setSelection(i);
			}
		}
		AppDriver.waitFor("Ontario chosen", () -> CartPageTest.shown(state).contains("Ontario"));
		address(invoice, "Eva", "Queen Street 5", "M5H 2N2", "Toronto");
		address(alternative, "Max", "Ring 1", "1010", "Vienna");
		type(registration, R.id.registration_phone_number, "040123456");
		type(registration, R.id.registration_email, "eva@example.org");
		CashpointCheckout checkout = send(registration);
		assertEquals("Max Muster|Ring 1|1010 Vienna|Austria|", CartPageTest.shown(checkout.findViewById(R.id.settingsBoxLieferadresseText)));
		assertEquals("Eva Muster|Queen Street 5|M5H 2N2 Toronto|Canada, ON|", CartPageTest.shown(checkout.findViewById(R.id.settingsBoxRechnungsadresseText)));
	}

	/** Adds a card from the checkout's payment list; the checkout shows it as the payment method. */
	private static void addCard(CashpointCheckout checkout) {
		checkout.findViewById(R.id.settingsBoxZahlungsarten).performClick();
		// Robolectric keys request codes by intent filter, which the payment list and the card form share
		int paymentRequest = shadowOf(checkout).peekNextStartedActivityForResult().requestCode;
		PaymentPage payment = AppDriver.next(checkout, PaymentPage.class);
		AppDriver.waitFor("payment methods", () -> payment.paymentListBox != null && CartPageTest.shown(payment.paymentListBox).contains("Add a new credit card."));
		choose(payment.paymentListBox, "Add a new credit card.", R.id.settingsBoxLieferadresse);
		PaymentPage card = AppDriver.next(payment, PaymentPage.class);
		EditText holder = (EditText) card.findViewById(R.id.credit_card_holder);
		AppDriver.waitFor("card form", () -> holder.getText().toString().equals("Eva Muster"));
		((EditText) card.findViewById(R.id.ccn)).setText("4111 1111 1111 1111");
		card.findViewById(R.id.credit_card_date_wrapper).performClick();
		DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
		calendar.updateDate(2030, 4, 1);
		calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView month = (TextView) card.findViewById(R.id.credit_card_date_month);
		AppDriver.waitFor("expiry month", () -> month.getText().toString().equals("05"));
		card.findViewById(R.id.newCreditCardButton).performClick();
		AppDriver.waitFor("card saved", () -> card.isFinishing());
		// the list page goes on with the new card, and the checkout shows it as the payment method
		shadowOf(payment).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
		assertTrue(payment.isFinishing());
		shadowOf(checkout).callOnActivityResult(paymentRequest, shadowOf(payment).getResultCode(), null);
		AppDriver.waitFor("checkout with the card", () -> CartPageTest.shown(checkout.getWindow().getDecorView()).contains("Payment method|Credit card|************1111|"));
	}

	/** Opens the checkout's payment list. */
	private static PaymentPage payments(CashpointCheckout checkout) {
		checkout.findViewById(R.id.settingsBoxZahlungsarten).performClick();
		PaymentPage payment = AppDriver.next(checkout, PaymentPage.class);
		AppDriver.waitFor("payment methods", () -> payment.paymentListBox != null && CartPageTest.shown(payment.paymentListBox).contains("Add a new credit card."));
		return payment;
	}

	@Test
	public void aCardAddedAtCheckoutPaysTheOrder() {
		CashpointCheckout checkout = registerFromTheCart(CartPageTest.mainWithCart(110));
		addCard(checkout);
		checkout.findViewById(R.id.CheckoutButton).performClick();
		Dialog cvc = ShadowDialog.getLatestDialog();
		((EditText) cvc.findViewById(R.id.credit_card_verification)).setText("123");
		cvc.findViewById(R.id.cvcDialog_ok_button).performClick();
		AppDriver.waitFor("order placed", () -> checkout.isFinishing());
		Intent thxIntent = shadowOf(checkout).getResultIntent();
		assertEquals(ThxForYourOrderPage.class.getName(), thxIntent.getComponent().getClassName());
	}

	@Test
	public void aStoredCardDeletedIsGoneFromThePaymentList() {
		CashpointCheckout checkout = registerFromTheCart(CartPageTest.mainWithCart(110));
		addCard(checkout);
		PaymentPage payment = payments(checkout);
		payment.findViewById(R.id.editButton).performClick();
		choose(payment.paymentListBox, "************1111", R.id.delete_payment_box_imageview);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the page reloads the lists after the delete
		AppDriver.waitFor("lists reloaded", () -> shadowOf(payment).getResultCode() == 10);
		payment.onBackPressed();
		shadowOf(checkout).receiveResult(payment.getIntent(), 10, null);
		assertFalse(CartPageTest.shown(payments(checkout).paymentListBox).contains("************1111"));
	}
}
