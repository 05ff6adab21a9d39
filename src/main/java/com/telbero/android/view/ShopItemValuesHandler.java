/*
 * Applies the outcome of a saved input field on the view's handler thread. For code 79 it reads
 * the first ShopCartItemInput of the reply's inputs array and passes its user_input,
 * shop_item_input_field_id and id to the view's callback. It then shows the URL-decoded input in
 * the matching field. A malformed reply marks that field with an Error hint instead.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handles shop input field results
 */
final class ShopItemValuesHandler extends Handler {
	/**
	 * Held weakly so that pending messages do not keep a discarded view; a collected view or a
	 * finishing activity causes the message to be dropped.
	 */
	private WeakReference shopItemValuesViewRef;
	
	public ShopItemValuesHandler(ShopItemValuesView shopItemValuesView) {
		shopItemValuesViewRef = new WeakReference(shopItemValuesView);
	}
	
	@Override
    public final void handleMessage(final Message msg) {
		ShopItemValuesView shopItemValuesView = (ShopItemValuesView) shopItemValuesViewRef.get();
		if (shopItemValuesView == null || shopItemValuesView.activity.isFinishing()) return;
		
		ViewGroup toUpdate;
		switch (msg.what) {
			// Result of the save command; the message data names the input field whose holder
			// title equals its id.
			case 79:
				try {
	                // A null obj, which is sent when the save call returned nothing, leaves every
	                // field unchanged.
	                if (msg.obj != null) {
	                    // All three values are read before the callback runs, so a missing key or
	                    // an empty inputs array throws before the callback is called and leads to
	                    // the Error branch.
	                    JSONObject jData = (JSONObject) msg.obj;
	                    //      "inputs": [
	                    //          {"ShopCartItemInput": {"user_input": "ergerg", "shop_item_input_field_id": "2255897585777048", "id": "2256206570192486"} }
	                    //      ]
	                    
	                    // speichern..
	                    shopItemValuesView.callback.handleMessage(
	                    		jData.getJSONArray("inputs").getJSONObject(0).getJSONObject("ShopCartItemInput").getString("user_input"),
	                    		jData.getJSONArray("inputs").getJSONObject(0).getJSONObject("ShopCartItemInput").getString("shop_item_input_field_id"),
	                    		jData.getJSONArray("inputs").getJSONObject(0).getJSONObject("ShopCartItemInput").getString("id"));
	                    
					
	                    // eintrag updaten
					    String toCheck = msg.getData().getString("shop_item_input_field_id");
					    for (Iterator iterator = shopItemValuesView.inputFields.iterator(); iterator.hasNext();) {
					    	toUpdate = (ViewGroup) iterator.next();
					    	// The field is found by a holder title equal to the field id from the
					    	// message data; only the first match is updated.
					    	if (((ShopItemViewHolder) toUpdate.getTag()).title.equals(toCheck)) {
						    	try {
						            // Decoding turns "a%20b+c" into "a b c"; if UTF-8 were
						            // unsupported, the raw text would be shown instead.
						            String encodedUser = URLDecoder.decode(jData.getJSONArray("inputs").getJSONObject(0).getJSONObject("ShopCartItemInput").getString("user_input"), "UTF-8");
						            ((ShopItemViewHolder) toUpdate.getTag()).priceView.setText(encodedUser);
	
								} catch (UnsupportedEncodingException e) {
									((ShopItemViewHolder) toUpdate.getTag()).priceView.setText(jData.getJSONArray("inputs").getJSONObject(0).getJSONObject("ShopCartItemInput").getString("user_input"));
	
								}
						    	break;
						    	
                    		}
                    	}
	                }
	                
				} catch (JSONException e) {
					e.printStackTrace();
					
					// The same field lookup runs here, but it clears the text and sets the Error
					// hint.
					String toCheck = msg.getData().getString("shop_item_input_field_id");
                    for (Iterator iterator = shopItemValuesView.inputFields.iterator(); iterator.hasNext();) {
                    	toUpdate = (ViewGroup) iterator.next();
                    	if (((ShopItemViewHolder) toUpdate.getTag()).title.equals(toCheck)) {
				            ((ShopItemViewHolder) toUpdate.getTag()).priceView.setText("");
				            ((ShopItemViewHolder) toUpdate.getTag()).priceView.setHint("Error");
				            break;
                    	}
                    }
					
				}
				
				break;
			
	        default:
	            break;
		}
    }
}
