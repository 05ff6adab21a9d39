package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telbero.android.AppDriver;
import com.telbero.android.app12535.R;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.ShoppingCart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

	private MainPageUnregistered home;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		home = AppDriver.next(Robolectric.buildActivity(StartupPage.class).setup().get(), MainPageUnregistered.class);
	}

	private ProductDetailsPage open(String itemId) {
		home.openProductDetails("1", itemId, false);
		ProductDetailsPage page = AppDriver.next(home, ProductDetailsPage.class);
		AppDriver.waitFor("item loaded", () -> page.productVariants != null && ((TextView) page.findViewById(R.id.productHeader)).getText().length() > 0);
		return page;
	}

	@Test
	public void detailsShowTheItemAndAddToCartPutsItInTheServersCart() {
		ProductDetailsPage page = open("120");
		assertEquals("Guitar strings, set of 6", ((TextView) page.findViewById(R.id.productHeader)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.price_value)).getText().toString().contains("7,99"));
		page.findViewById(R.id.button_add_to_cart).performClick();
		AppDriver.waitFor("cart updated", () -> {
			ShoppingCart cart = page.connectionService.getCart("DE", "EUR");
			return cart != null && cart.getCartItemsById().size() == 1;
		});
		OrderSummary line = (OrderSummary) page.connectionService.getCart("DE", "EUR").getCartItemsById().values().iterator().next();
		assertEquals("120", line.getString("shop_item_id"));
	}

	@Test
	public void aSoldOutItemIsRefusedWithTheServersReason() {
		ProductDetailsPage page = open("121");
		page.findViewById(R.id.button_add_to_cart).performClick();
		AppDriver.waitFor("refusal", () -> "Clip-on tuner is sold out.".equals(page.errorMessage));
		assertTrue(page.connectionService.getCart("DE", "EUR").getCartItemsById().isEmpty());
	}
}
