package com.telbero.android.model;

import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.ConnectionServiceBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShoppingCart extends JsonModel {

	private CharSequence cartKey;
	private ConnectionServiceBinder shopRepository;
	private CacheDatabase cartController;

	private Map cartItems = new HashMap();
	private Map cartItemsById = new HashMap();
	private ShippingServices shippingServices = new ShippingServices();

	/**
	 * Constructor for the ShoppingCart class
	 * 
	 * @param json - a JSONObject with cart information
	 * @param cC - the CacheController
	 */
	public ShoppingCart(final JSONObject json, final CacheDatabase cC, final ConnectionServiceBinder sR, final CharSequence cK) {
		this.shopRepository = sR;
		this.cartController = cC;
		this.cartKey = cK;

		try {
			// The item, coupon and totals sections are parsed only when "shop_cart_infos" is an
			// object. A missing nested key stops the cart parsing, but the error fields below are
			// still read.
			try {
			if (json.opt("shop_cart_infos") instanceof JSONObject) {

				// Shop infos must be parsed first, because parseCartItems and parseCoupons attach
				// to the per-shop CheckoutData created here.
				parseShopCartInfos(json.getJSONObject("shop_cart_infos"));
				parseCartItems(json.getJSONArray("cart_items"));
				parseCoupons(json.getJSONArray("coupons"));
				parseCompleteCartInfo(json.getJSONObject("complete_cart_info").getJSONObject("ShopCartInfo"));
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
         if (json.has("shipping_services") && json.get("shipping_services") instanceof JSONArray) {
            JSONArray shippingServiceArray = json.getJSONArray("shipping_services");
         
            // create the shipping services object
            this.shippingServices = new ShippingServices(shippingServiceArray);
         }

			// "error" must be present and numeric; "error_message" is read only for a non-zero
			// code.
			this.setValue("error", json.getString("error"));
			if (json.getInt("error") != 0) {
				this.setValue("error_message", json.getString("error_message"));
			}

		} catch (JSONException e) {
			e.getMessage();
			e.printStackTrace();
		}

	}

	public final Map getCartItemsById() {
		return this.cartItemsById;
	}

	public final OrderSummary getCartItem(final CharSequence shoid) {
		return (OrderSummary) this.cartItemsById.get(shoid.toString());
	}

	/**
	 * parses the shop_cart_infos part of the JSON object
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void parseShopCartInfos(final JSONObject json) throws JSONException {
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			JSONObject shopCart;

			shopCart = json.getJSONObject(key).getJSONObject("ShopCartInfo");
			CheckoutData sC = new CheckoutData(shopCart);

			// Each delivery country id is stored as excluded on the shop's checkout data.
			if (shopCart.has("delivery_country_ids") && shopCart.get("delivery_country_ids") instanceof JSONArray) {
				JSONArray deliveryIds = shopCart.getJSONArray("delivery_country_ids");
				for (int i = 0; i < deliveryIds.length(); i++) {
					sC.addExcludedId(deliveryIds.getString(i));
				}
			}

			// The shop name is taken from the shop details when they are found.
			ShopInfo sI = this.shopRepository.getShopDetails(key, this.cartController);
			if (sI != null) {
				sC.setValue("name", sI.getString("name"));
			}

			if (this.cartItems.containsKey(key)) {
				((CheckoutData) this.cartItems.get(key)).clear();
				((CheckoutData) this.cartItems.get(key)).setMap(sC.getMap());
			} else {
				this.cartItems.put(key, sC);

				String message = "shopCart: " + json.getJSONObject(key);
			}
		}
	}

	/**
	 * Items whose product details cannot be found are skipped and never reach cartItemsById or
	 * their shop.
	 */
	private void parseCartItems(final JSONArray json) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			OrderSummary orderItem;
			orderItem = new OrderSummary(json.getJSONObject(i).getJSONObject("ShopCartItem"), this.cartKey);

			// add the attributes from the product details
			ItemDetails details = this.shopRepository.getProductDetails2(orderItem.getString("shop_item_id"), this.cartController);

			// if there are cart Items without details ignore the CartItem
			if (details != null) {
				orderItem.setAttributeNames(details.getMap());
				orderItem.applyAttributes(details.getProperties().getMap());
				orderItem.setTypes(details.getEntries());
				orderItem.setValue("name", details.getString("name"));
				orderItem.setValue("unit_amount_display", details.getString("unit_amount_display"));
				orderItem.setValue("image_url_70", details.getString("image_url_70"));
				// get the currency_id so we know what to display to the user
				orderItem.setValue("currency_id", details.getString("currency_id"));
				orderItem.setValue("basic_price", details.getString("basic_price"));
            
				// process inputFields
            
				if (json.getJSONObject(i).has("inputs")) {
					JSONArray inputFieldsArray = json.getJSONObject(i).getJSONArray("inputs");

					// All input field definitions are added before any user input is linked, so
					// the lookup by id further down can find them.
					try {
						// first, store the definitions for the inputFields
						for (int j = 0; j < inputFieldsArray.length(); j++) {
							// create a ResponseUpdater
							ResponseUpdater field = new ResponseUpdater();
							// populate with data
							field.populate(inputFieldsArray.getJSONObject(j).
                        getJSONObject("ShopItemInputField"));
							// add to inputFields
							orderItem.addInputField(field);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// now link the userinputs to the fields with the
					// same id
					for (int j = 0; j < inputFieldsArray.length(); j++) {
						JSONObject userInput = inputFieldsArray.getJSONObject(j);

						if (userInput.has("ShopCartItemInput")) {

							JSONObject userInputObject =
                        userInput.getJSONObject("ShopCartItemInput");

							// add to entries
							orderItem.putProperty(
									userInput.getJSONObject("ShopItemInputField").
                              getString("label"), userInputObject.getString("user_input"));

							String id = userInputObject.getString("shop_item_input_field_id");
							String value = userInputObject.getString("user_input");

							if (id != null && value != null) {
								ResponseUpdater field = orderItem.getInputField(id);
								if (field != null) {
									field.setValue("user_input", value);
								}
							}
						}
					}
				}

				if (json.getJSONObject(i).has("options")) {

					JSONArray options = json.getJSONObject(i).getJSONArray("options");

					// loop over options
					for (int j = 0; j < options.length(); j++) {
						JSONObject addonObject = options.getJSONObject(j);
						JSONObject priceObject = addonObject.getJSONObject("ShopItemOptionValue");
						// The option name is copied into the value object so each price entry
						// records which option it belongs to.
						priceObject.put("optionName", addonObject.getJSONObject("ShopItemOption").getString("name"));

						orderItem.addPrice(addonObject.getJSONObject("ShopItemOption").getString("id"), priceObject);
					}
				}

				ShopItem item = details.findChildById(orderItem.getString("shop_item_id"));
				if (item != null) {
					try {
						HashMap childMap = item.getMap();

						orderItem.setValue("unit_amount_display", (String) childMap.get("unit_amount_display"));

						// first apply the children-attributes
						orderItem.applyAttributes(childMap);
						// then update with variant attributes
						orderItem.applyAttributes(item.getProperties().getMap());

						orderItem.setAttributeNames(item.getMap());

						orderItem.setValue("image_url_70", (String) childMap.get("image_url_70"));

						Collection it = childMap.values();
						Iterator attributes = it.iterator();

						while (attributes.hasNext()) {
							String value = (String) attributes.next();
							String m = "children attribute: " + value;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without a matching child item, the detail-derived values set above are kept
					// but clearText is applied.
					orderItem.clearText();
				}

				this.cartItemsById.put(orderItem.getString("id"), orderItem);
				((CheckoutData) this.cartItems.get(orderItem.getString("shop_id"))).addSection(orderItem);
			}
		}
	}

	public final boolean hasAvailableShop() {
		Collection shops = this.cartItems.values();

		for (Iterator i = shops.iterator(); i.hasNext();) {
			CheckoutData cartShop = (CheckoutData) i.next();

			if (cartShop != null) {
				if (cartShop.hasOthers()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Existing coupons of every shop are cleared first, so the list always reflects only this
	 * response.
	 */
	private void parseCoupons(final JSONArray json) throws JSONException {
		Collection shops = this.cartItems.values();

		for (Iterator i = shops.iterator(); i.hasNext();) {
			CheckoutData cartShop = (CheckoutData) i.next();

			cartShop.getOthers().clear();
		}

		for (int i = 0; i < json.length(); i++) {
			DeletableItem cop = new DeletableItem(json.getJSONObject(i).getJSONObject("Coupon"));
			// Coupons flagged deleted ("1") or pointing at an unknown shop are dropped.
			if (!cop.getDeleted().equals("1")) {
				// add the coupon to the shop it belongs to
				if (this.cartItems != null && cop.getString("shop_id") != null) {
					if (this.cartItems.get(cop.getString("shop_id")) != null) {
						((CheckoutData) this.cartItems.get(cop.getString("shop_id"))).addOther(cop);
					}
				}
			}
		}
	}

	private void parseCompleteCartInfo(final JSONObject json) throws JSONException {
		// reset attributes first to avoid wrong updates of the cart
		if (this.values.size() > 0) {
			this.values.clear();
		}

		Iterator it = json.keys();

		while (it.hasNext()) {
			String key = (String) it.next();
			setValue(key, json.getString(key));
		}
	}

	/**
	 * @return the carts of all shops
	 */
	public final ArrayList getShopCarts() {
		ArrayList carts = new ArrayList();

		Collection shops;
		shops = this.cartItems.values();

		for (Iterator i = shops.iterator(); i.hasNext();) {
			CheckoutData item = (CheckoutData) i.next();
			carts.add(item);
		}

		return carts;
	}

	/**
	 * updates the cart with the data from a JSONObject
	 * 
	 * @param json
	 */
	public final void updateCart(final JSONObject json) {
		try {
			parseShopCartInfos(json.getJSONObject("shop_cart_infos"));
			parseCoupons(json.getJSONArray("coupons"));
			parseCompleteCartInfo(json.getJSONObject("complete_cart_info").getJSONObject("ShopCartInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * removes a cartItem and updates the prices etc.
	 * 
	 * @param orderItemId
	 * @param json
	 */
	public final void removeCartItem(final CharSequence orderItemId, final JSONObject json) {
		try {
			parseCompleteCartInfo(json.getJSONObject("complete_cart_info").getJSONObject("ShopCartInfo"));
			parseShopCartInfos(json.getJSONObject("shop_cart_infos"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// remove item from list of order items in this shop
		((CheckoutData) this.cartItems.get(((OrderSummary) this.cartItemsById.
            get(orderItemId)).getString("shop_id"))).removeSection(orderItemId);

		// if there are no others and no sections, remove shop
		if (!((CheckoutData) this.cartItems.get(((OrderSummary) 
				this.cartItemsById.get(orderItemId)).getString("shop_id"))).hasOthers()) {
			if (!((CheckoutData) this.cartItems.get(((OrderSummary) 
					this.cartItemsById.get(orderItemId)).getString("shop_id"))).hasSections()) {
				this.cartItems.remove(((OrderSummary) this.cartItemsById.get(orderItemId)).
               getString("shop_id"));
			}
		}

		this.cartItemsById.remove(orderItemId);
	}

	/**
	 * @param json
	 */
	public final void refreshCart(final JSONObject json) {
		try {
			parseCompleteCartInfo(json.getJSONObject("complete_cart_info").getJSONObject("ShopCartInfo"));

			parseCoupons(json.getJSONArray("coupons"));

			// Iterates over a copy, because removing from cartItems while iterating its own view
			// would throw a ConcurrentModificationException.
			HashMap shops = new HashMap(this.cartItems);
			for (Iterator i = shops.values().iterator(); i.hasNext();) {
				CheckoutData shop = (CheckoutData) i.next();
				if (shop.getSections().size() == 0 && shop.getOthers().size() == 0) {
					// Removal uses the shop's "shop_id" value, which must match its key in
					// cartItems.
					this.cartItems.remove(shop.getString("shop_id"));
				}
			}

			// fall back to an empty object if shop_cart_infos cannot be read
			try {
				parseShopCartInfos(json.getJSONObject("shop_cart_infos"));
			} catch (JSONException e) {
				parseShopCartInfos(new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
   
   /**
    * returns the selected shipping service of the cart
    * 
    * @return the shipping service for the given selection
    */
   public final AttributeMap getShippingService(int selectedSet) {
      // The selection index is looked up as its string form, for example 2 becomes "2".
      return this.shippingServices.getSelectedService(String.valueOf(selectedSet));
   }
}
