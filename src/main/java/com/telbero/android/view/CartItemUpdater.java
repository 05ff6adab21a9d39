/*
 * Deletes one cart item on the server from a background thread. On success it updates the cart and
 * sends code 88 with the row view to page.handler. Otherwise it reports either a server error with
 * code 38 or a lost connection. Results that arrive after the page has started finishing are
 * dropped.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class CartItemUpdater extends Thread {
	private CartPage page;
	private CharSequence itemId;
	private View view;
	
	CartItemUpdater(CartPage page, CharSequence itemId, View view) {
		this.page = page;
		this.itemId = itemId;
		this.view = view;
	}
	public final void run() {
		setPriority(getPriority() + 1);

		JSONObject result = page.connectionService.deleteCartItem(itemId.toString());
    	
		// A page that is finishing gets no update and no message at all.
		boolean error = page.isFinishing();
	    try {
		
			if (!error) {
				if (result != null && result.getInt("error") == 0) {
			    	if (page.getResources().getBoolean(R.bool.debugLogging)) {
			    		String msg = "result: "+ result;
			    	}
	                
			    	page.cart.removeCartItem(itemId, result);

					LinearLayout changeSource = null;
					// The last wrapper whose tag Bundle id matches wins; it is removed after the
					// loop so the list is not changed while it is being iterated.
					for (LinearLayout changeTarget : page.cartAdapter.quantityWrappers) {
						if (((Bundle) changeTarget.getTag()).getString("id").equals(itemId)) {
							changeSource = changeTarget;
						
						}
					}
					
					if (changeSource != null) page.cartAdapter.quantityWrappers.remove(changeSource);
					
					Message resultMsg = new Message();
					resultMsg.what = 88;
					resultMsg.obj = view;
					page.handler.sendMessage(resultMsg);
			    
			    }  else if (result != null && result.getInt("error") > 0) {
			        ((TelberoActivity) page).errorMessage = result.getString("error_message");
			        // A positive error code carries error_message, which is stored on the activity
			        // before codes 4 and 0 are sent.
			        page.activityHandler.sendEmptyMessage(4);
					page.activityHandler.sendEmptyMessage(0);
			        page.handler.sendEmptyMessage(38);

		    	// laden abgebrochen oder fehler passiert?
				} else {
					// A null reply or a negative error is treated as a connection problem.
					page.activityHandler.sendEmptyMessage(4);
					page.showErrorMessage(page.getString(R.string.noConnectionToServer) + " "
							+ page.getString(R.string.pleasyTryAgainLater));
				}
			}

	        } catch (JSONException e) {
	            e.getMessage();
	            
	        }

		}
	}
