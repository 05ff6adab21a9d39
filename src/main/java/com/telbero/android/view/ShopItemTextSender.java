/*
 * Sends one shop-item input field's text to the cart on a background thread through addCartInput.
 * It then hands the JSON result to the view's handler as message 79, with the field id in the
 * message data.
 */
package com.telbero.android.view;

import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

final class ShopItemTextSender extends Thread
{
    private String inputFieldId = null;
    private String text = null;
    private ShopItemValuesView view = null;

    ShopItemTextSender(ShopItemValuesView view, String elementId, String fieldText)
    {
        this.view = view;
        this.inputFieldId = elementId;
        this.text = fieldText;
    }

    public final void run()
    {
        // The thread inherits its creator's priority; raising it one step throws
        // IllegalArgumentException if that priority is already the maximum.
        setPriority(getPriority() + 1);

        HashMap params = new HashMap();
        params.put("shop_item_input_field_id", this.inputFieldId);

        try {
            // The text is sent URL-encoded as UTF-8; if that encoding were unsupported, the raw
            // text is sent instead.
            params.put("text", URLEncoder.encode(this.text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.put("text", this.text);
        }

        JSONObject result = this.view.activity.connectionService.addCartInput(params);
        Message msg = new Message();
        msg.obj = result;
        // The field id goes as text, since ids can exceed the int range.
        msg.getData().putString("shop_item_input_field_id", this.inputFieldId);
        msg.what = 79;
        this.view.handler.sendMessage(msg);
    }
}
