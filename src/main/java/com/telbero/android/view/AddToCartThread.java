/*
 * Adds one item to the cart on a background thread and reports the outcome to two handlers: the
 * activity's own handler and the caller's. run builds a request shaped as {"items": [{quantity,
 * shop_id, item_id, options?, inputs?}]} and sends it with connectionService.addCartItems. On
 * success the caller gets message 19 carrying the response; every failure path sends message 4 to
 * the activity's handler.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShopItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class AddToCartThread extends Thread
{
	private TelberoActivity activity;
	private String quantity;
	private ShopItem item;
	private ArrayList inputs;
	private Handler handler;
	
	AddToCartThread(TelberoActivity activity, String quantity, ShopItem item, ArrayList inputs, Handler handler)
	{
		super();
		this.activity = activity;
		this.quantity = quantity;
		this.item = item;
		this.inputs = inputs;
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		this.setPriority(this.getPriority() + 1);
		
		Map request = new HashMap();
		ArrayList items = new ArrayList();
		Map map = new HashMap();
		
		try
		{
			map.put("quantity", this.quantity);
			// The shop id comes from an integer resource and is sent as a string, e.g. 12 becomes
			// "12".
			map.put("shop_id", "" + this.activity.getResources().getInteger(R.integer.shopId));
			map.put("item_id", this.item.getString("id"));
			
			// add options
			if (this.item != null && this.item.hasOptions())
			{
				Set keys = this.item.getOptionIds();
				ArrayList optionValues = new ArrayList();
				
				// Sends the name of each chosen option, not its id, in the order the id set
				// iterates.
				for (Iterator it = keys.iterator(); it.hasNext();)
				{
					String id = (String) it.next();
					optionValues.add(this.item.getOption(id).getName());
				}
				
				map.put("options", optionValues);
			}
			
			// add inputs
			if (this.inputs != null && this.item != null && this.item.hasInputFields())
			{
				map.put("inputs", this.inputs);
			}
			
			items.add(map);
			request.put("items", items);
		}
		catch (RuntimeException e)
		{
			// A runtime failure while building the request ends the thread here, before anything
			// is sent.
			this.activity.handler.sendEmptyMessage(4);
			this.activity.showErrorMessage(this.activity.getString(R.string.product_error_while_adding_to_cart));
			
			// (re)update the UI
			this.handler.sendEmptyMessage(0);
			
			// done, return
			return;
		}
		
		JSONObject result = this.activity.connectionService.addCartItems(request);
		
		if (result != null)
		{
			try
			{
				// A non-zero error means the server refused the item; its error_message is stored
				// on the activity before messages 4 and 0 are queued.
				if (result.getInt("error") != 0)
				{
					String errorMsg = result.getString("error_message");
					this.activity.errorMessage = errorMsg;

					this.activity.handler.sendEmptyMessage(4);
					this.activity.handler.sendEmptyMessage(0);

					// (re)update the UI
					this.handler.sendEmptyMessage(0);
				}
				else
				{
					// The cart count is read from the response, then the local count rises by the
					// requested quantity, e.g. "2" adds 2.
					TelberoActivity.readCartItemCount(this.activity, result);
					this.activity.addToCartCount(Integer.parseInt(this.quantity));

					// (re)update the UI
					Message msg = new Message();
					msg.obj = result;
					msg.what = 19;
					handler.sendMessage(msg);
				}
			}
			catch (JSONException e)
			{
				this.activity.handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
		else
		{
			// A null response sends 4 and 1 to the activity only; the caller's handler gets
			// nothing.
			this.activity.handler.sendEmptyMessage(4);
			this.activity.handler.sendEmptyMessage(1);
		}
	}
}
