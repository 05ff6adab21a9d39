/*
 * Checks ShoppingCart on a cart answer split by shop, using a ConnectionServiceBinder subclass
 * whose shop and item lookups return fixed JSON built from the requested id. The cart builds one
 * CheckoutData per shop from shop_cart_infos, attaches cart items and coupons by shop_id, and
 * takes the overall sum from complete_cart_info. removeCartItem takes a fresh answer, after which
 * shops missing from it are gone and the sum follows the new answer.
 */
package com.telbero.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.ConnectionServiceBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

	private static final String CART = "{'error':0,"
			+ "'shop_cart_infos':{'1':{'ShopCartInfo':{'shop_id':'1','sum_display':'2500','delivery_country_ids':['CH']}},"
			+ "'2':{'ShopCartInfo':{'shop_id':'2','sum_display':'990'}}},"
			+ "'cart_items':[{'ShopCartItem':{'id':'100','shop_id':'1','shop_item_id':'10','quantity':'2'}},"
			+ "{'ShopCartItem':{'id':'200','shop_id':'2','shop_item_id':'20','quantity':'1'}}],"
			+ "'coupons':[{'Coupon':{'id':'7','shop_id':'1','code':'SPRING'}},{'Coupon':{'id':'8','shop_id':'1','deleted':'1'}},"
			+ "{'Coupon':{'id':'9','shop_id':'5'}}],"
			+ "'complete_cart_info':{'ShopCartInfo':{'sum_display':'3490'}}}";

	/** Answers shop and item details the way the binder builds them from the server's answers. */
	private static ConnectionServiceBinder binder() {
		// Each lookup echoes the requested id into the name, so a name such as Shop 1 or Item 10
		// shows which id the cart asked for.
		return new ConnectionServiceBinder(null) {
			@Override
			public ShopInfo getShopDetails(String shopId, CacheDatabase cacheDb) {
				return new ShopInfo(json("{'error':0,'shop':{'Shop':{'id':'" + shopId + "','name':'Shop " + shopId + "'}}}"));
			}

			@Override
			public ItemDetails getProductDetails2(String itemId, CacheDatabase cacheDb) {
				return new ItemDetails(json("{'error':0,'items':[{'ShopItem':{'id':'" + itemId + "','name':'Item " + itemId
						+ "','unit_amount_display':'1250','properties':'{}'}}]}"));
			}
		};
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			// Turns the checked JSON exception into an unchecked error, so the fixtures and the
			// binder's overrides need no throws clause.
			throw new AssertionError(e);
		}
	}

	private static CheckoutData shopCart(ShoppingCart cart, String shopId) {
		for (Object shop : cart.getShopCarts()) {
			// Matches the shop's cart by its shop_id field; null comes back when no shop cart
			// carries that id.
			if (shopId.equals(((CheckoutData) shop).getString("shop_id"))) return (CheckoutData) shop;
		}
		return null;
	}

	@Test
	public void shopCartsSumsAndCoupons() {
		ShoppingCart cart = new ShoppingCart(json(CART), null, binder(), "EUR");
		assertFalse(cart.isError());
		assertEquals("3490", cart.getString("sum_display"));
		assertEquals(2, cart.getShopCarts().size());

		CheckoutData first = shopCart(cart, "1");
		assertEquals("Shop 1", first.getString("name"));
		assertEquals("2500", first.getString("sum_display"));
		// Shop 1 lists CH in delivery_country_ids, and the test expects isExcluded to report true
		// for it.
		assertTrue(first.isExcluded("CH"));
		assertEquals(1, first.getSections().size());
		assertEquals("Item 10", cart.getCartItem("100").getString("name"));
		// the deleted coupon and the one of a shop outside the cart are dropped
		assertEquals(1, first.countOthers());
		assertTrue(cart.hasAvailableShop());

		// removing the only item of shop 2 removes that shop's cart
		cart.removeCartItem("200", json("{'error':0,'shop_cart_infos':{'1':{'ShopCartInfo':{'shop_id':'1','sum_display':'2500'}}},"
				+ "'complete_cart_info':{'ShopCartInfo':{'sum_display':'2500'}}}"));
		// The new answer lists only shop 1's info, and the cart then holds just that shop, with
		// the sum taken from the new complete_cart_info.
		assertEquals(1, cart.getShopCarts().size());
		assertEquals("2500", cart.getString("sum_display"));
	}

	@Test
	public void anErrorAnswerKeepsItsCodeAndMessage() {
		ShoppingCart cart = new ShoppingCart(json("{'error':404,'error_message':'This shipping service does not exist.'}"),
				null, binder(), "EUR");
		// The error answer carries no cart fields, yet building the cart succeeds and the code 404
		// and its message stay readable.
		assertEquals(404, cart.getInt("error"));
		assertEquals("This shipping service does not exist.", cart.getErrorMessage().toString());
	}
}
