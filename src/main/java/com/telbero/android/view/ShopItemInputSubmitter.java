package com.telbero.android.view;

import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/** 
 * triggers the save input fields command.
 */
final class ShopItemInputSubmitter extends Thread {
	private ProductDetailsInputClickListener input;
	
	ShopItemInputSubmitter(ProductDetailsInputClickListener input) {
		this.input = input;
	}

	public final void run() {
	
		setPriority(getPriority() + 1);
		
		// daten vorbereiten
        HashMap<String, String> jParams = new HashMap<String, String>();
        // key and text are the parameters the save call sends.
        jParams.put("shop_item_input_field_id", input.key.toString());

        try {
        	// The text is URL-encoded; the handler decodes it again for display, e.g. "a b"
        	// becomes "a+b".
        	jParams.put("text", URLEncoder.encode(input.input.getText().toString(), "UTF-8"));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
            jParams.put("text", input.input.getText().toString());
			
		}

        // save the input
        JSONObject thisShopInput = input.page.connectionService.addCartInput(jParams);
        
		// The result goes out as message 79 even when null, with the field id as text.
		Message msg = new Message();
		msg.obj = thisShopInput;
		msg.getData().putString("shop_item_input_field_id", input.key);
		msg.what = 79;
        input.page.itemValuesView.handler.sendMessage(msg);
	}
}
