/*
 * Runs on a background thread to load the cart for a CartPage, either from the server or from cart
 * JSON the caller already holds. It then works out which delivery country and shipping address the
 * page should use. It writes its results straight into fields of the CartPage, such as cart,
 * shippingAddresses, selectedIndex and countryId. It tells the page's handlers about progress
 * through messages 36, 37 and 4.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.model.UserAddressBundle;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

// -------------------------- Warenkorb beziehen -------------------------------------------
final class CartFetchThread extends Thread {
	private CartPage cartPage;
	private JSONObject cartData;
	/**
	 * May be null or blank; it decides both the country sent with the cart request and the
	 * fallback country at the end of run.
	 */
	private String countryCode;
	
	CartFetchThread(CartPage cartActivity, JSONObject _cartData, String countryCode) {
		cartPage = cartActivity;
		cartData = _cartData;
		this.countryCode = countryCode;
	}
	
	public final void run() {
		setPriority(getPriority()+1);
		// The favourites list is fetched before the cart only when the page reports "1" and either
		// no list is cached in the shared static or the user is not logged in.
		if (cartPage.getHasFavouriteList().equals("1") && (TelberoActivity.favouriteListResult == null || !cartPage.isLoggedIn())) {
			TelberoActivity.setFavouriteList(cartPage.connectionService.getFavoriteList2());
		}
		
		ShoppingCart cRoot = null;
		if (cartData == null) {			
			// A blank or whitespace-only code is sent as null, so "  " is treated exactly like a
			// missing code.
			if (countryCode == null || countryCode.trim().length() <= 0)
				cRoot = cartPage.connectionService.getCart(null, cartPage.currencyCode);					// kontaktiere Server
			else
				cRoot = cartPage.connectionService.getCart(countryCode, cartPage.currencyCode);					// kontaktiere Server				
		} else {
			// When cart JSON is passed in, the server is not asked for the cart at all.
			cRoot = new ShoppingCart(cartData, cartPage.cacheDatabase, cartPage.connectionService, cartPage.currencyCode);
		}
		
		// Überprüfung, ob die Daten vom Server korrekt waren
		if (cRoot != null) {
			// zeige alles an, wenn keine fehler auf dem Server entstanden sind
			if ( cartPage.getResources().getBoolean(R.bool.debugLogging) )
				cRoot.toString();
			
			// A cart whose "error" is nonzero is not stored and the badge stays unchanged, yet
			// message 36 is still sent below.
			if (cRoot.getInt("error") == 0) {
				cartPage.cart = cRoot;
				cartPage.updateCartBadge(cartPage.cart.getCartItemsById(), cartPage.cart.getString("amount_items"));
	        }
	        
			cartPage.handler.sendEmptyMessage(36);
		} else {
			((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
			// A null cart means no usable server answer, so the progress message 4 goes out and a
			// connection error is shown instead of message 36.
			cartPage.showMessage( cartPage.getString(R.string.noConnectionToServer) + " " + 
						cartPage.getString(R.string.pleasyTryAgainLater) );
		}
		
		// wenn der benutzer eingeloggt ist
		if (TelberoActivity.loggedIn) {
			// dann lade alle adressen vom server
	    	UserAddressBundle bundle = cartPage.connectionService.getUserSpiInfos(cartPage.cacheDatabase);
            
            // wenn das bundle nicht nu ist, dann erstelle alle adresseneinträge
	    	if (bundle != null) {
				ShippingAddress address = null;
	            // Every address in the bundle is appended to the page's existing shippingAddresses
	            // list.
	            for (Iterator<ShippingAddress> it = bundle.getAddresses().iterator(); it.hasNext(); ) {
	            	address = it.next();
	            	cartPage.shippingAddresses.add(address);
	            	if (address.isDefault()) {
	            		cartPage.countryId = address.getString("country_id");
	            		cartPage.selectedIndex = Integer.parseInt(address.getId());
	            		// selectedIndex ends as the list position of the default address, the last
	            		// one if several are marked default, e.g. size 3 after adding gives index
	            		// 2.
	            		cartPage.selectedIndex = cartPage.shippingAddresses.size() - 1;
	            	}
	            }
	            cartPage.handler.sendEmptyMessage(37);
	    	} else {
	    		// Without an address bundle the country falls back to the passed code, or else to
	    		// the device locale's country, e.g. "DE" for a German locale.
	    		if (countryCode != null)
	    			cartPage.countryId = countryCode;
	    		else
	    			cartPage.countryId = "" + Locale.getDefault().getCountry();
	    	}
		} else {
			// Guest users take the page's own countryCode when none was passed in.
			if (countryCode == null)
				cartPage.countryId = cartPage.countryCode.toString();
			else
				cartPage.countryId = countryCode;
		}
	}
}
